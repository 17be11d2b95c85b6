/*
 * Supplies fixed request parameters, pairing contenttype, store and platform by index with 2, Y
 * and 2; the only difference from the store parameters is contenttype.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class SubscribeParamsProvider implements ApiRequestTask.ParamsProvider {
    final MainActivity activity;

    SubscribeParamsProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {"contenttype", "store", "platform"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[] {"2", "Y", "2"};
    }
}
