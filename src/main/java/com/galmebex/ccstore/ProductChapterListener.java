/*
 * Handles the chapter reply for the book chosen in MessageListAdapter and picks the next step
 * based on login state. The parsed object goes to globalValue.setBookInfo before the status is
 * checked. With status 200, a guest with no login token goes straight to the score request. A
 * signed-in user first requests account data through AccountDataListener, which then continues to
 * the shelf and score steps. Any other status, or any parse failure, shows a book-not-found toast
 * and hides the progress and loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ProductChapterListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    private final Context context;

    ProductChapterListener(MessageListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);

            // Stored before the status check, so a non-200 reply still replaces the book info held
            // by the global value.
            adapter.globalValue.setBookInfo(jsonObj);

            Log.d("BookInformationAuthorDataMessageViewPagerAdapter",
                    "status : " + jsonObj.get("status").toString());

            if (jsonObj.get("status").toString().equals("200")) {

                // A null token, or one that is the same instance as the empty literal, counts as a
                // guest. The guest path skips the account and shelf requests, so purchaseJsonArray
                // is not updated on that path.
                if (adapter.globalValue.loginToken == null || adapter.globalValue.loginToken == "") {
                    //免登入使用者

                    ApiRequestTask serveScoreRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageListScoreParams(adapter, adapter.globalValue.bookId));
                    serveScoreRequestTask.responseListener = new ScoreListener(adapter, adapter.globalValue.bookId, context);
                    serveScoreRequestTask.setRequestType("1")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/Score");

                } else {
                    //有登入使用者

                    ApiRequestTask accountRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new CurrentAccountParams(adapter));
                    accountRequestTask.responseListener = new AccountDataListener(adapter, context);
                    ApiRequestTask typedRequestTask = accountRequestTask.setRequestType("1");
                    // Only the signed-in path sends the token as the cookie for the account
                    // request.
                    typedRequestTask.cookie = adapter.globalValue.loginToken;
                    typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/AccountData");
                }

            } else {/*書籍 json 取不到 status*/
                Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
                adapter.globalValue.progressView.setVisibility(View.GONE);
                adapter.globalValue.hideLoadingViews();
            }//end check jsonobject null

        } catch (JSONException e) {
            // All three failure paths do the same cleanup, so the loading indicators are hidden
            // whether the status was wrong or the body could not be parsed.
            e.printStackTrace();
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globalValue.progressView.setVisibility(View.GONE);
            adapter.globalValue.hideLoadingViews();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "找不到這本書", Toast.LENGTH_SHORT).show();
            adapter.globalValue.progressView.setVisibility(View.GONE);
            adapter.globalValue.hideLoadingViews();
        }
    }

}
