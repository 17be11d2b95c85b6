/*
 * Supplies the parameters account and action=select for the signed-in account-data request. The
 * account is read from the global value each time getParamValues runs.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class CurrentAccountParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;

    CurrentAccountParams(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "action"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globalValue.account, "select"};
    }
}
