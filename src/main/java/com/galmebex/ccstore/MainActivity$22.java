package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class MainActivity$22 implements
        ApiRequestTask.ParamsProvider {
    final MainActivity activity;

    MainActivity$22(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final String[] getParamNames() {
        // Pairs with getValues by index: account with globalValue.account, and action with
        // "select". Values are read on each call, so later account changes are seen.
        return new String[]{
                "account",
                "action"
        };
    }

    @Override
    public final String[] getParamValues() {
        //preparing data to post
        return (new String[]{
                activity.globalValue.account,
                "select"
        });
    }
}
