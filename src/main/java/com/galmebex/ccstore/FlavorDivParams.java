/*
 * Builds the parameter arrays for a section request from the content type and section type given
 * at construction. Every call returns new arrays; div_id is always empty, and data_size and
 * platform are fixed literals.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

/**
 * Section query parameters. Keys and values are paired by position, so both arrays must keep the
 * same order and length.
 */
final class FlavorDivParams implements ParamsProvider {
    final HomeFragment fragment;
    final String contentType;
    final String divType;

    FlavorDivParams(HomeFragment fragment, String contentType, String divType) {
        this.fragment = fragment;
        this.contentType = contentType;
        this.divType = divType;
    }
    @Override
    public String[] getParamNames() {
        return new String[] {"contenttype","div_type","div_id","data_size","platform"};
    }
    @Override
    public String[] getParamValues() {
        return new String[] {contentType, divType,"", "999999999","2"};
    }
}
