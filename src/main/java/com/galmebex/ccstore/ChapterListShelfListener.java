/*
 * Handles the shelf reply in the logged-in chain, the step between account data and score. On
 * status "200" it stores the "list" array as purchaseJsonArray and requests the score for the
 * global bookId. Any other status, or a null body, shows a toast on MyGlobalValue.getActivity().
 * Errors are only printed, and the chain ends there.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChapterListShelfListener implements ApiRequestTask.ResponseListener
{
    final ChapterListAdapter adapter;
    final Context context;
    ChapterListShelfListener(ChapterListAdapter adapter, Context context)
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
                Log.d("NovelChapterContentListAdapter", "content : " + content);
                JSONObject jsonObj = new JSONObject(content);
                if (jsonObj.get("status").toString().equals("200"))
                {
                    // A missing or non-array "list" throws here. purchaseJsonArray then keeps its
                    // old value, and no score request is made.
                    JSONArray jsonArray = jsonObj.getJSONArray("list");
                    adapter.globalValue.purchaseJsonArray = jsonArray;
                    adapter.requestScore(context, adapter.globalValue.bookId);
                }
                else
                    Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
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
