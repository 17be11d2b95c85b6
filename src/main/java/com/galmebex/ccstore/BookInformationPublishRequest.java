/*
 * Supplies account and the fixed action select_publish for an ApiRequestTask, with names and
 * values matched by index. The account is the one passed to the constructor, not globalValue's.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationPublishRequest implements ApiRequestTask.ParamsProvider {
    BookInformationPublishRequest(final BookInformationFragment fragment, final String account)
    {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {
                "account",
                "action"
        };
    }

    @Override
    public final String[] getParamValues() {
        return new String[] {
                account,
                "select_publish"
        };
    }

    final BookInformationFragment fragment;
    final String account;
}
