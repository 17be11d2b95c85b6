/*
 * Supplies fixed form fields for a HomeFragment list request. Nothing here reads the fragment, so
 * every call returns the same values.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

/**
 * List query: first page, 100 items per page, empty category. Keys and values are paired by
 * position.
 */
final class ProductParams implements ParamsProvider {
    final HomeFragment fragment;

    ProductParams(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public String[] getParamNames() {
        return new String[] {"contenttype","type","amount_per_page","page","category","platform"};
    }
    @Override
    public String[] getParamValues() {
        // Values line up with getParamNames by index, e.g. "amount_per_page" gets "100" and "page"
        // gets "1".
        return new String[] {"1", "7", "100", "1", "", "2"};
    }
}
