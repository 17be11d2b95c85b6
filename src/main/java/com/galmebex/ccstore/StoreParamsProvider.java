/*
 * Supplies the store request's fixed parameters, pairing contenttype, store and platform by index
 * with 1, Y and 2; the values never change between calls.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class StoreParamsProvider implements ApiRequestTask.ParamsProvider {
    final MainActivity activity;

    StoreParamsProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {"contenttype", "store", "platform"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[] {"1", "Y", "2"};
    }
}
