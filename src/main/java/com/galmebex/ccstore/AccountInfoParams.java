/*
 * Holds the account string given at construction and hands it to ApiRequestTask beside the action,
 * in two fresh arrays on each call; the fragment reference is stored but never read here.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Account query parameters: the action is always "select", and keys pair with values by index.
 */
final class AccountInfoParams
    implements ApiRequestTask.ParamsProvider {

    final String account;
    final HomeFragment fragment;

    AccountInfoParams(HomeFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        return (new String[] {
            "account", "action"
        });
    }

    @Override
    public String[] getParamValues() {
        return (new String[] {
            account, "select"
        });
    }
}
