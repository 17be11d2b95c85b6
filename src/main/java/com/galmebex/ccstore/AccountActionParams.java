/*
 * Supplies the two AccountData parameters, with names and values matched by index: the signed-in
 * account, read from globals on each call, and the fixed action "select".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

// Request parameters for the AccountData lookup of the signed-in account.
final class AccountActionParams implements ApiRequestTask.ParamsProvider {
    final WriterInfoAdapter adapter;

    AccountActionParams(WriterInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "action"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globals.account, "select"};
    }
}
