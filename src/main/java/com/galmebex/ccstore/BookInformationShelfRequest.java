/*
 * Supplies account, action and book id for a shelf request. The action is whatever the caller
 * passes, and the id is the first entry of fragment.bookIds, read when the values are requested.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationShelfRequest implements ApiRequestTask.ParamsProvider {
    BookInformationShelfRequest(final BookInformationFragment fragment, final String action)
    {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {
                "account",
                "action",
                "id"
        };
    }

    @Override
    public final String[] getParamValues() {
        // Concatenating with "" sends the text "null" for a null account rather than a null entry.
        // An empty bookIds array throws.
        return new String[] {
                "" + fragment.globalValue.account,
                action,
                fragment.bookIds[0]
        };
    }

    final BookInformationFragment fragment;
    final String action;
}
