/*
 * Last step of the book chain, after the Forum request. It stores the response's list as
 * globals.commentArray, hides the loading view and opens the book detail page for globals.bookId,
 * using data cached earlier in the chain. A null body or a non-200 status shows a toast and hides
 * the loading views.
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

final class ListResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final Context context;

    ListResponseHandler(WriterInfoAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                // An empty body counts as a successful response with an empty list.
                JSONObject json = (content.trim().length() > 0)? new JSONObject(content) :
                        new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}");

                if (json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_adapter", "content : " + content);

                    // If list is missing, getJSONArray throws JSONException, so nothing is stored
                    // and the page does not open. The empty-body default supplies an empty list,
                    // so that case passes.
                    JSONArray jArr = json.getJSONArray("list");
                    adapter.globals.commentArray = jArr;

                    adapter.globals.loadingView.setVisibility(View.GONE);

                    // The cover image comes from the imgcover field of bookDetailJson, so
                    // BookInfoResponseHandler must have stored it first. A missing imgcover key
                    // throws JSONException and the page switch is skipped.
                    adapter.globals.openBookDetail(adapter.globals.bookId, (adapter.globals.account == "") ? "GUEST" : adapter.globals.account, adapter.globals.bookDetailJson.get("imgcover").toString(), PageTypes.PageType.UserInformation_v1, BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
                } else {
                    Toast.makeText(context, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    adapter.globals.hideLoadingViews();
                    return;
                }
            } else {
                Toast.makeText(context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                adapter.globals.hideLoadingViews();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
