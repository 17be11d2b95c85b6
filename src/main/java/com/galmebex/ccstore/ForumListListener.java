/*
 * Final step of the book-opening chain. It stores the forum comment list in the global value,
 * hides the shared progress view and opens the book detail page through the global value. A blank
 * or whitespace-only body counts as a success with an empty list, so the page still opens with no
 * comments. A null reply gives a connection toast and a non-200 status gives a generic toast.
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

final class ForumListListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    private final Context context;

    ForumListListener(MessageListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {

                JSONObject jsonObject;
                // For example, a body of "  " trims to length 0 and is replaced by a status 200
                // object with an empty "list".
                if (result.trim().length() > 0) {
                    jsonObject = new JSONObject(result);
                } else {
                    jsonObject = new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");
                }
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "content : " + result);

                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    adapter.globalValue.commentArray = jsonArray;

                    adapter.globalValue.progressView.setVisibility(View.GONE);

                    // GUEST is passed instead of the account only when the field holds the same
                    // instance as the empty literal, because == compares references. The cover URL
                    // comes from bookDetailJson, so a missing "imgcover" key throws and the page
                    // is not opened.
                    adapter.globalValue.openBookDetail(adapter.globalValue.bookId,
                            adapter.globalValue.account == "" ? "GUEST" : adapter.globalValue.account,
                            adapter.globalValue.bookDetailJson.get("imgcover").toString(),
                            PageTypes.PageType.BookInformationAuthorData,
                            BookInformationFragment.newInstance(),
                            BookInformationFragment.getPageType());

                } else {
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
