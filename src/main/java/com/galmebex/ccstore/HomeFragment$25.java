package com.galmebex.ccstore;

import com.galmebex.ccstore.network.ApiRequest.ParamsProvider;

/**
 * List query: first page, 100 items per page, empty category. Keys and values are paired by
 * position.
 */
final class HomeFragment$25 implements ParamsProvider {
    final HomeFragment this$0;

    HomeFragment$25(HomeFragment fragment) {
        this.this$0 = fragment;
    }
    @Override
    public String[] getKeys() {
        return new String[] {"contenttype","type","amount_per_page","page","category","platform"};
    }
    @Override
    public String[] getValues() {
        return new String[] {"1", "7", "100", "1", "", "2"};
    }
}
