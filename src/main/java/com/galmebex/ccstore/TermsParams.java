/*
 * Supplies fixed Terms request parameters: action "select", type "W" and platform "2". The object
 * holds no state.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class TermsParams implements ApiRequestTask.ParamsProvider {
    @Override
    public String[] getParamNames() {
        return new String[]{"action", "type", "platform"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{"select", "W", "2"};
    }
}
