/*
 * Supplies the forum request parameters: the given type, id and page size, the current global
 * account as writer_account, and the page number. The constructor fixes the page at 1, so it is
 * always sent as "1".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListForumParams implements ApiRequestTask.ParamsProvider
{
    final ChapterListAdapter adapter;
    final String type;
    final String id;
    final String amountPerPage;
    final int page;
    ChapterListForumParams(ChapterListAdapter adapter, String type, String id, String amountPerPage)
    {
        this.adapter = adapter;
        this.type = type;
        this.id = id;
        this.amountPerPage = amountPerPage;
        page = 1;
    }

    public final String[] getParamNames()
    {
        return new String[]{"type", "writer_account", "id", "amount_per_page", "page"};
    }

    public final String[] getParamValues()
    {
        return new String[]{type, adapter.globalValue.account, id, amountPerPage, "" + page};
    }
}
