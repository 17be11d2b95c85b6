/*
 * Supplies ApiRequestTask with one parameter named id, taken from the shared appState of the
 * fragment passed in; each call builds new one-element arrays for names and values.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * This sends appState.bookId as read when getParamValues is called, not when the object is built.
 */
final class AuthorBookIdParams implements ApiRequestTask.ParamsProvider {
    final BookInformationAuthorDataBookViewPagerFragment fragment;

    AuthorBookIdParams(BookInformationAuthorDataBookViewPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{fragment.appState.bookId};
    }
}
