package com.galmebex.ccstore;

import com.galmebex.ccstore.network.ApiRequest.ParamsProvider;

/**
 * Section query parameters. Keys and values are paired by position, so both arrays must keep the
 * same order and length.
 */
final class HomeFragment$12 implements ParamsProvider {
    final HomeFragment this$0;
    final String getContentType;
    final String getDivType_AN;

    HomeFragment$12(HomeFragment fragment, String contentType, String divType) {
        this.this$0 = fragment;
        this.getContentType = contentType;
        this.getDivType_AN = divType;
    }
    @Override
    public String[] getKeys() {
        return new String[] {"contenttype","div_type","div_id","data_size","platform"};
    }
    @Override
    public String[] getValues() {
        return new String[] {getContentType, getDivType_AN,"", "999999999","2"};
    }
}
