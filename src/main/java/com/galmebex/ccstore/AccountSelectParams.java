package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

// Request parameters for the AccountData lookup of a given account.
final class AccountSelectParams implements ApiRequestTask.ParamsProvider {
    final String account;

    AccountSelectParams(String account) {
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        // Kept in the same order as paramValues: account first, then action.
        return new String[]{"account", "action"};
    }

    @Override
    public String[] getParamValues() {
        // Uses the account given at construction; action is always "select".
        return new String[]{this.account, "select"};
    }
}
