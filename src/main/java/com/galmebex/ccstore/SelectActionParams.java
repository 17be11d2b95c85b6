/*
 * Supplies account and action parameters for the logged-in AccountData request. The values are the
 * signed-in account, read from app state each time values are requested, and the fixed action
 * "select".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class SelectActionParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    SelectActionParams(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "action"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{fragment.appState.account,
                "select"};
    }
}
