/*
 * Supplies the five parameters of a chapter-list request: the book id from globalValue, a fixed
 * order_by of chapter, and the account and paging values given to the constructor. Values pair
 * with names by index.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationChapterRequest implements ApiRequestTask.ParamsProvider {
    BookInformationChapterRequest(final BookInformationFragment fragment,
                                         final String account, final String amountPerPage, final String page)
    {
        this.fragment = fragment;
        this.account = account;
        this.amountPerPage = amountPerPage;
        this.page = page;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {
                "id",
                "order_by",
                "account",
                "amount_per_page",
                "page"
        };
    }

    @Override
    public final String[] getParamValues() {
        // Only logs whether the global account is null; the account actually sent is the one
        // passed to the constructor.
        Log.d("BookInformation", (fragment.globalValue.account == null) + "");
        return new String[] {
                fragment.globalValue.bookId,
                "chapter",
                account,
                amountPerPage,
                page
        };
    }

    final BookInformationFragment fragment;
    final String account;
    final String amountPerPage;
    final String page;
}
