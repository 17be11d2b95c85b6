package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Keys and values pair by index, so both arrays must keep the same order and length. Only
 * contenttype and div_type vary.
 */
final class HomeFragment$49
    implements ApiRequestTask.ParamsProvider {

    final String contentType;
    final String divType;
    final HomeFragment this$0;

    HomeFragment$49(HomeFragment homefragment, String s, String s1) {
        this$0 = homefragment;
        contentType = s;
        divType = s1;
    }

    @Override
    public String[] getKeys() {
        return (new String[] {
            "contenttype", "div_type", "div_id", "data_size", "platform"
        });
    }

    @Override
    public String[] getValues() {
        return (new String[] {
            contentType, divType, "", "999999999", "2"
        });
    }
}
