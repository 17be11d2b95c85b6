/*
 * Handles the writer's account-data reply, reached from the score step when the book has a writer
 * account. On status "200" it stores the whole reply as writerInfo and requests the forum list
 * with type "3", 10 per page and the id from bookDetailJson. Any other status, or a null body,
 * shows a toast on the adapter's activity. Errors are only printed and stop the chain.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the writer's account data. It stores it in forumJson, the same field the score step
 * clears when there is no writer, then requests the forum list.
 */
final class ChapterListWriterListener implements ApiRequestTask.ResponseListener
{
    final ChapterListAdapter adapter;
    final Context context;
    ChapterListWriterListener(ChapterListAdapter adapter, Context context)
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
                if (jsonObj.get("status").toString().equals("200"))
                {
                    Log.d("NovelChapterContentListAdapter", "20180425 content : " + content);
                    adapter.globalValue.writerInfo = jsonObj;
                    // A missing "id" in bookDetailJson throws after writerInfo is already set, so
                    // the forum request is skipped while writerInfo keeps the new reply.
                    adapter.requestForum(context, "3", "" + adapter.globalValue.bookDetailJson.getString("id"), "10");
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
