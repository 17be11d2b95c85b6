/*
 * Handles the score reply, a step every cover click reaches: guests come here directly, logged-in
 * users after the shelf step. On status "200" it stores the reply as ratingJson and moves on. If
 * bookDetailJson has a non-empty writer_account, the next request is the writer's account data;
 * otherwise writerInfo is set to null and the forum request follows. Any other status, or a null
 * body, shows a toast on the adapter's activity.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ChapterListScoreListener implements ApiRequestTask.ResponseListener
{
    final ChapterListAdapter adapter;
    final String bookId;
    final Context context;
    ChapterListScoreListener(ChapterListAdapter adapter, String bookId, Context context)
    {
        this.adapter = adapter;
        this.bookId = bookId;
        this.context = context;
    }

    public final void onResponse(String content)
    {
        try
        {
            if (content != null)
            {
                Log.d("NovelChapterContentListAdapter", "20180503 content " + bookId + " : " + content);
                JSONObject jsonObj = new JSONObject(content);
                if (jsonObj.get("status").toString().equals("200"))
                {
                    Log.d("NovelChapterContentListAdapter", "20180503 content : " + content);
                    adapter.globalValue.ratingJson = jsonObj;
                    // With a writer account, the chain fetches the writer's data next. Without
                    // one, it clears forumJson and goes straight to the forum request, type "3"
                    // with 10 per page.
                    if (!adapter.globalValue.bookDetailJson.get("writer_account").toString().equals(""))
                    {
                        // The writer request gets the adapter's activity as its context, while the
                        // forum branch passes this listener's stored context.
                        adapter.requestWriterAccountData(adapter.activity, adapter.globalValue.bookDetailJson.get("writer_account").toString());
                    }
                    else
                    {
                        adapter.globalValue.writerInfo = null;
                        // The forum id is read from bookDetailJson, not from the bookId field,
                        // which this class uses only in its log line. A missing writer_account or
                        // id throws and ends the chain.
                        adapter.requestForum(context, "3", "" + adapter.globalValue.bookDetailJson.getString("id"), "10");
                    }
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
