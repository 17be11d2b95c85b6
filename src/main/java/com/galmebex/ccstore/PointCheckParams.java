/*
 * Supplies the three form fields of a HomeFragment points query as parallel name and value arrays.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * memberAccount is read each time getParamValues runs, not when this object is built. Type is "S" with
 * period "-1".
 */
final class PointCheckParams
    implements ApiRequestTask.ParamsProvider {

    final HomeFragment fragment;

    PointCheckParams(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String[] getParamNames() {
        return (new String[] {
            "account", "type", "period"
        });
    }

    @Override
    public String[] getParamValues() {
        // Index order must match getParamNames: account first, then type, then period.
        return (new String[] {
            fragment.globals.account, "S", "-1"
        });
    }
}
