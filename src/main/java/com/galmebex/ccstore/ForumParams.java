/*
 * Builds the five parameters of a Forum request, with names and values matched by index.
 * writer_account comes from globals.account each time it is read. "" + page turns the int 1 into
 * "1".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

// Request parameters for the first page of the Forum listing.
final class ForumParams implements ApiRequestTask.ParamsProvider {

    final WriterInfoAdapter adapter;
    final String type;
    final String id;
    final String amountPerPage;
    final int page = 1;

    ForumParams(WriterInfoAdapter adapter, String type, String id, String amountPerPage) {
        this.adapter = adapter;
        this.type = type;
        this.id = id;
        this.amountPerPage = amountPerPage;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{type, adapter.globals.account, id, amountPerPage, "" + page};
    }
}
