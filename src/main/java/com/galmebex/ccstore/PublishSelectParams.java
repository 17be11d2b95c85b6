/*
 * Supplies account and action parameters, paired by index, that ask AccountData for the
 * publications of the account given at construction, using the fixed action "select_publish".
 * RefreshListener passes the current book's writer account.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class PublishSelectParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final String account;

    PublishSelectParams(BookInformationAuthorDataBookViewPagerFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "action"};
    }

    //此account 為作者帳號
    @Override
    public String[] getParamValues() {
        return new String[]{account,
                "select_publish"};
    }
}
