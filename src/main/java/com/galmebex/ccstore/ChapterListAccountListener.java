/*
 * Handles the account-data reply, the first request in the logged-in chain that the chapter list's
 * cover click starts. On a reply whose status is "200" it stores the parsed object as accountJson
 * and asks the adapter for the shelf, which is the next step. Any other status, or a null body,
 * shows a toast on the adapter's activity. Parse errors and other errors are only printed, and the
 * chain stops there.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ChapterListAccountListener implements ApiRequestTask.ResponseListener
{
    final ChapterListAdapter adapter;
    final Context context;
    ChapterListAccountListener(ChapterListAdapter adapter, Context context)
    {
        this.adapter = adapter;
        this.context = context;
    }

    public final void onResponse(String content)
    {
        try
        {
            if (content != null)
            {
                JSONObject jsonObj = new JSONObject(content);
                // The status is compared as text, so both a JSON integer 200 and the string "200"
                // pass.
                if (jsonObj.get("status").toString().equals("200"))
                {
                    Log.d("NovelChapterContentListAdapter", "content : " + content);
                    adapter.globalValue.accountJson = jsonObj;
                    adapter.requestMyShelf(context);
                }
                else
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
