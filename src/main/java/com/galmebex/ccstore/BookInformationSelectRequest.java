/*
 * Supplies account and the fixed action select for an ApiRequestTask, with values matched to names
 * by index. Unlike BookInformationAccountRequest, the account comes from the constructor rather
 * than globalValue.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationSelectRequest implements ApiRequestTask.ParamsProvider {
    BookInformationSelectRequest(final BookInformationFragment fragment, final String account)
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
                "select"
        };
    }

    final BookInformationFragment fragment;
    final String account;
}
