/*
 * Supplies the parameters of the panel division request. The content type and division type come
 * from the caller, and div_id, data_size and platform are fixed values.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Keys and values pair by index, so both arrays must keep the same order and length. Only
 * contenttype and div_type vary.
 */
final class PanelDivParams
    implements ApiRequestTask.ParamsProvider {

    final String contentType;
    final String divType;
    final HomeFragment fragment;

    PanelDivParams(HomeFragment fragment, String contentType, String divType) {
        this.fragment = fragment;
        this.contentType = contentType;
        this.divType = divType;
    }

    @Override
    public String[] getParamNames() {
        return (new String[] {
            "contenttype", "div_type", "div_id", "data_size", "platform"
        });
    }

    @Override
    public String[] getParamValues() {
        // Each call returns a new array, so a caller that changes it does not change later
        // requests.
        return (new String[] {
            contentType, divType, "", "999999999", "2"
        });
    }
}
