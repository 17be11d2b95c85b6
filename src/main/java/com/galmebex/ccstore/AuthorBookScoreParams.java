/*
 * Supplies ApiRequestTask with two parameters, type and id, paired by index in new arrays on every
 * call; the stored fragment is never read, so only bookId varies.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * This sends type "2" with the bookId fixed when the object was built.
 */
final class AuthorBookScoreParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final String bookId;

    AuthorBookScoreParams(BookInformationAuthorDataBookViewPagerFragment fragment, String bookId) {
        this.fragment = fragment;
        this.bookId = bookId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{"2", bookId};
    }
}
