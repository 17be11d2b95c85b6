/*
 * Supplies a two-parameter request of account and type from the values captured at construction.
 * Both getters return new arrays in matching order, and a null account or type ends up as a null
 * array element.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

/**
 * Sends the given account and type. Keys and values are paired by position; neither value is
 * checked here.
 */
final class FollowParams implements ParamsProvider {
    final HomeFragment fragment;
    final String account;
    final String type;

    FollowParams(HomeFragment fragment, String account, String type) {
        this.fragment = fragment;
        this.account = account;
        this.type = type;
    }
    @Override
    public String[] getParamNames() {
        return new String[] {"account", "type"};
    }
    @Override
    public String[] getParamValues() {
        return new String[] {account, type};
    }
}
