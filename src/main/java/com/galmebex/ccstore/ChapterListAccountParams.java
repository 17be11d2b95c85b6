/*
 * Supplies the parameters for the user's own account-data request: the current global account
 * paired with "account" and the fixed action "select", in the same order as the names.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListAccountParams implements ApiRequestTask.ParamsProvider
{
    final ChapterListAdapter adapter;
    ChapterListAccountParams(ChapterListAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final String[] getParamNames()
    {
        return new String[]{"account", "action"};
    }

    public final String[] getParamValues()
    {
        return new String[]{adapter.globalValue.account, "select"};
    }
}
