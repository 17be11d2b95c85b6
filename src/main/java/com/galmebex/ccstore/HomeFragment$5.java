package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Account query parameters: the action is always "select", and keys pair with values by index.
 */
final class HomeFragment$5
    implements ApiRequestTask.ParamsProvider {

    final String account;
    final HomeFragment this$0;

    HomeFragment$5(HomeFragment homefragment, String s) {
        this$0 = homefragment;
        account = s;
    }

    @Override
    public String[] getKeys() {
        return (new String[] {
            "account", "action"
        });
    }

    @Override
    public String[] getValues() {
        return (new String[] {
            account, "select"
        });
    }
}
