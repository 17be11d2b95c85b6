package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * memberAccount is read each time getValues runs, not when this object is built. Type is "B" with
 * period "-1".
 */
final class HomeFragment$60
    implements ApiRequestTask.ParamsProvider {

    final HomeFragment this$0;

    HomeFragment$60(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public String[] getKeys() {
        return (new String[] {
            "account", "type", "period"
        });
    }

    @Override
    public String[] getValues() {
        return (new String[] {
            this$0.globals.memberAccount, "B", "-1"
        });
    }
}
