package com.galmebex.ccstore;

import com.galmebex.ccstore.network.ApiRequest.ParamsProvider;

/**
 * Sends the given account and type. Keys and values are paired by position; neither value is
 * checked here.
 */
final class HomeFragment$3 implements ParamsProvider {
    final HomeFragment this$0;
    final String getAccountStr;
    final String getAgreeAllow;

    HomeFragment$3(HomeFragment fragment, String account, String type) {
        this.this$0 = fragment;
        this.getAccountStr = account;
        this.getAgreeAllow = type;
    }
    @Override
    public String[] getKeys() {
        return new String[] {"account", "type"};
    }
    @Override
    public String[] getValues() {
        return new String[] {getAccountStr, getAgreeAllow};
    }
}
