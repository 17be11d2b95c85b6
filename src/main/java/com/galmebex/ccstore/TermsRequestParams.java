/*
 * Supplies fixed terms query parameters, action "select", type "GT" and platform "2", paired by
 * index; none of them depends on the user.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class TermsRequestParams implements ApiRequestTask.ParamsProvider {
    final ListAdapter adapter;

    TermsRequestParams(ListAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public final String[] getParamNames() {
        return new String[]{"action", "type", "platform"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{"select", "GT", "2"};
    }
}
