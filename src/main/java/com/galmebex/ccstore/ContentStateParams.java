/*
 * Supplies the account and action parameters for an AccountData lookup of the account passed in at
 * construction, with the fixed action "select".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ContentStateParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final String account;

    ContentStateParams(BookInformationAuthorDataBookViewPagerFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        // Names pair with values by index, so the order here must match getParamValues.
        return new String[]{"account", "action"};
    }

    //此account 為作者帳號
    @Override
    public String[] getParamValues() {
        return new String[]{account, "select"};
    }
}
