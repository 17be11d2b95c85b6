/*
 * Supplies fixed parameters for a select request, pairing action, type and platform by index with
 * select, GT and 2, the same on every call.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class SelectParamsProvider implements ApiRequestTask.ParamsProvider {
    final MainActivity activity;

    SelectParamsProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {"action", "type", "platform"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[] {"select", "GT", "2"};
    }
}
