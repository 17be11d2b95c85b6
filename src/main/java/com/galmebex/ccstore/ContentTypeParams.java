/*
 * Builds the five request parameters for a content type listing from the type and div type given
 * at construction, with the other three values fixed.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Parameters for a content type listing. Values pair with getParamNames() by index.
 */
final class ContentTypeParams implements ApiRequestTask.ParamsProvider {
    private final HomeFragment fragment;
    private final String contentType;
    private final String divType;

    ContentTypeParams(HomeFragment fragment, String contentType, String divType) {
        this.fragment = fragment;
        this.contentType = contentType;
        this.divType = divType;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"contenttype", "div_type", "div_id", "data_size", "platform"};
    }

    @Override
    public String[] getParamValues() {
        // Only the first two entries vary; div_id, data_size and platform are always the same
        // constants.
        return new String[]{contentType, divType, "", "999999999", "2"};
    }
}
