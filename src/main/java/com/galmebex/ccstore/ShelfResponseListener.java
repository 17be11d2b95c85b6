/*
 * Handles the MyShelf reply in the logged-in branch. On status "200" it stores the reply's list as
 * purchaseJsonArray in app state and then requests the book's score, so ScoreResponseListener runs
 * next, as it does in the guest branch. Toasts here use the global activity, not the fragment's,
 * and parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ShelfResponseListener implements ApiRequestTask.ResponseListener {
    final BookInformationAuthorDataBookViewPagerFragment fragment;
    final Context context;

    ShelfResponseListener(BookInformationAuthorDataBookViewPagerFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                Log.d("BookInformationAuthorDataBookViewPager", "content : " + response);

                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    // A reply without a list throws JSONException here, and the chain stops before
                    // the score request.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    fragment.appState.purchaseJsonArray = jsonArray;

                    // Unlike the MyShelf request, this Score request sets no cookie, matching the
                    // guest branch in BookChapterResponseListener.
                    ApiRequestTask task = new ApiRequestTask(context, MyGlobalValue.getActivity(), new AuthorBookScoreParams(fragment, fragment.appState.bookId));
                    task.responseListener = new ScoreResponseListener(fragment, fragment.appState.bookId);   //設定接收後執行
                    task.setRequestType("1")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://bookstore.example/dcstore/Score");  //設定要執行的Api
                } else {
                    Toast toast = Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
