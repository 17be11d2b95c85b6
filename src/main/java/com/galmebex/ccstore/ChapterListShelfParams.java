/*
 * Supplies the shelf request parameters: the global account and the book's contenttype from
 * bookDetailJson. Each value is prefixed with an empty string, so a null account is sent as the
 * text "null".
 */
package com.galmebex.ccstore;

import org.json.JSONException;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListShelfParams implements ApiRequestTask.ParamsProvider
{
    final ChapterListAdapter adapter;
    ChapterListShelfParams(ChapterListAdapter adapter)
    {
        this.adapter = adapter;
    }

    public final String[] getParamNames()
    {
        return new String[]{"account", "contenttype"};
    }

    public final String[] getParamValues()
    {
        try
        {
            return new String[]{"" + adapter.globalValue.account, "" + adapter.globalValue.bookDetailJson.getString("contenttype")};
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // When contenttype is missing, null is returned instead of an array of values.
            return null;
        }
    }
}
