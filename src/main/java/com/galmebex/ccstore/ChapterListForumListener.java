/*
 * Handles the forum-list reply, the last request in the chain that a cover click starts. On status
 * "200" it stores the list as commentArray, hides the mask view, and opens the book information
 * page with the book id, the account (GUEST when it is empty) and the cover. Any other status, or
 * a null body, shows a toast. Parse errors and other failures are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.PageTypes;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ChapterListForumListener implements ApiRequestTask.ResponseListener
{
    final ChapterListAdapter adapter;
    final Context context;
    ChapterListForumListener(ChapterListAdapter adapter, Context context)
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
                JSONObject jsonObj;
                // An empty or whitespace-only body counts as a 200 reply with an empty list, so
                // the book page still opens.
                if (content.trim().length() > 0)
                    jsonObj = new JSONObject(content);
                else
                    jsonObj = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                if (jsonObj.get("status").toString().equals("200"))
                {
                    Log.d("NovelChapterContentListAdapter", "content : " + content);
                    // getJSONArray throws when "list" is missing or is not an array. In that case
                    // commentArray, the mask and the page all stay unchanged.
                    JSONArray jsonArray = jsonObj.getJSONArray("list");
                    adapter.globalValue.commentArray = jsonArray;
                    // The mask is hidden before openBookDetail runs, so it stays hidden even if
                    // opening the page then throws.
                    adapter.globalValue.maskView.setVisibility(View.GONE);
                    // The cover comes from bookDetailJson "imgcover"; a missing key throws and the
                    // book page does not open.
                    adapter.globalValue.openBookDetail(adapter.globalValue.bookId, adapter.globalValue
                                    .account == "" ? "GUEST" : adapter.globalValue.account,
                            adapter.globalValue.bookDetailJson.get("imgcover").toString(), PageTypes
                                    .PageType.NovelChapterContent, BookInformationFragment.newInstance(),
                            BookInformationFragment.getPageType());
                }
                else
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
            else
                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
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
