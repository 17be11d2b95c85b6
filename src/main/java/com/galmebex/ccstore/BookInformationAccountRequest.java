/*
 * Supplies the parameters for an ApiRequestTask as two parallel arrays matched by index. The
 * account is read from the fragment's globalValue on each call to getParamValues, and the action
 * is always select.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationAccountRequest implements ApiRequestTask.ParamsProvider {
    BookInformationAccountRequest(final BookInformationFragment fragment)
    {
        this.fragment = fragment;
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
                fragment.globalValue.account,
                "select"
        };
    }

    final BookInformationFragment fragment;
}
