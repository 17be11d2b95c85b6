/*
 * Builds five index-paired parameters for ApiRequestTask: type, the account, the book id, the
 * amount per page and the page number, all passed as strings.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * writer_account takes appState.account at call time. For example, amount "10" with the fixed page
 * gives "10" and "1".
 */
final class AuthorBookForumParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final String type;
    /**
     * Sent under the key "id", third in both arrays.
     */
    final String bookId;
    final String amount;
    /**
     * Stored as an int and turned into text in getParamValues by appending an empty string.
     */
    final int pageNumber;

    AuthorBookForumParams(BookInformationAuthorDataBookViewPagerFragment fragment, String type, String bookId, String amount) {
        this.fragment = fragment;
        this.type = type;
        this.bookId = bookId;
        this.amount = amount;
        // The page is always 1, so only the first page is requested.
        this.pageNumber = 1;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{this.type, fragment.appState.account, this.bookId, this.amount, this.pageNumber + ""};
    }
}
