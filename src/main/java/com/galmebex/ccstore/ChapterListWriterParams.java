/*
 * Supplies the writer account-data request parameters: the account given at construction and the
 * fixed action "select". The names are the same as in the user's own account request.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListWriterParams implements ApiRequestTask.ParamsProvider
{
    final ChapterListAdapter adapter;
    final String account;
    ChapterListWriterParams(ChapterListAdapter adapter, String account)
    {
        this.adapter = adapter;
        this.account = account;
    }

    public final String[] getParamNames()
    {
        return new String[]{"account", "action"};
    }

    public final String[] getParamValues()
    {
        return new String[]{account, "select"};
    }
}
