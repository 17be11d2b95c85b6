/*
 * Supplies the parameters id, order_by and account, paired with their values by position. The
 * values are the shared current bookId, the fixed ordering "chapter" and the account given at
 * construction.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookChapterParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final String account;

    BookChapterParams(BookInformationAuthorDataBookViewPagerFragment fragment, String account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id", "order_by", "account"};
    }

    @Override
    public String[] getParamValues() {
        // This only logs whether the shared account is null; the account actually sent is the one
        // passed to the constructor.
        Log.d("BookInformationAuthorDataBookViewPager", String.valueOf(fragment.appState.account == null));
        return new String[]{fragment.appState.bookId, "chapter", account};
    }
}
