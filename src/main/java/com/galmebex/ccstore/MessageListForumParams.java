/*
 * Builds the five parameters for a forum list request from MessageListAdapter, with names and
 * values matched by index. The caller supplies type, id and page size, and the page number is
 * fixed.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Always requests page 1. writer_account is the logged-in user's account, read when the parameters
 * are built, not the book's writer. type and amount_per_page arrive as strings, e.g. "3" and "10".
 */
final class MessageListForumParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;
    private final String type;
    private final String id;
    private final String amountPerPage;
    private final int page;

    MessageListForumParams(MessageListAdapter adapter, String type, String id, String amountPerPage) {
        this.adapter = adapter;
        this.type = type;
        this.id = id;
        this.amountPerPage = amountPerPage;
        this.page = 1;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
    }

    @Override
    public String[] getParamValues() {
        // page becomes the text "1" by concatenation; the caller's values go out as given, null
        // included.
        return new String[]{type, adapter.globalValue.account, id, amountPerPage, "" + page};
    }
}
