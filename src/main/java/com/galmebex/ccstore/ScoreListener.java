/*
 * Handles the score reply for the book being opened. On status 200 it stores the object as the
 * global rating, then either fetches the writer's account data or goes straight to the forum list,
 * depending on whether the book detail names a writer account. On that success path both branches
 * end in ForumListListener. The account branch stores writer info first through
 * ForumAccountListener, while the other branch clears it. Null and non-200 replies show toasts,
 * and parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ScoreListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    /**
     * Used only in log lines. The requests below read the book id from the global value and from
     * bookDetailJson.
     */
    private final String bookId;
    private final Context context;

    ScoreListener(MessageListAdapter adapter, String bookId, Context context) {
        this.adapter = adapter;
        this.bookId = bookId;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {

                Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "20180503 content " + bookId + " : " + result);

                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "20180503 content : " + result);

                    adapter.globalValue.ratingJson = jsonObject;


                    //---------------取得留言版資料---------------
                    Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "20180425 writer_account : " + adapter.globalValue.bookDetailJson.get("writer_account").toString());
                    // An empty writer_account means there is no writer to look up. A missing key
                    // throws JSONException and ends the chain with no toast. bookDetailJson is the
                    // object stored by ProductInfoListener.
                    if (!adapter.globalValue.bookDetailJson.get("writer_account").toString().equals("")) {

                        //作者作品，取作者資料

                        ApiRequestTask accountRequestTask =
                                new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageListAccountSelectParams(adapter, adapter.globalValue.bookDetailJson.get("writer_account").toString()));
                        accountRequestTask.responseListener = new ForumAccountListener(adapter, context);
                        ApiRequestTask typedRequestTask = accountRequestTask.setRequestType("1");
                        typedRequestTask.cookie = adapter.globalValue.loginToken;
                        typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        "https://api.example/dcstore/AccountData");
                    } else {
                        // Cleared so writer info stored for an earlier book does not stay in the
                        // global value.
                        adapter.globalValue.writerInfo = null;

                        ApiRequestTask forumRequestTask =
                                new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageListForumParams(adapter, "3", "" + adapter.globalValue.bookDetailJson.getString("id"), "10"));
                        // This is the same forum request that ForumAccountListener makes after it
                        // loads the writer data.
                        forumRequestTask.responseListener = new ForumListListener(adapter, context);
                        ApiRequestTask typedRequestTask = forumRequestTask.setRequestType("1");
                        typedRequestTask.cookie = adapter.globalValue.loginToken;
                        typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        "https://api.example/dcstore/Forum");
                    }

                } else {
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
