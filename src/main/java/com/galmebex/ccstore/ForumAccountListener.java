/*
 * Handles the account-data reply for the book's writer. On status 200 it stores the object as the
 * global writer info, then requests the forum list for the current book and passes the reply to
 * ForumListListener. A null reply shows a connection toast and another status shows a generic
 * toast. Parse failures, including a book detail with no "id", are only printed, which leaves the
 * chain stopped.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ForumAccountListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    private final Context context;

    ForumAccountListener(MessageListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "20180425 content : " + result);

                    adapter.globalValue.writerInfo = jsonObject;

                    //---------------取得留言版資料---------------
                    ApiRequestTask forumRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageListForumParams(adapter, "3", "" + adapter.globalValue.bookDetailJson.getString("id"), "10"));
                    // The book id comes from bookDetailJson, which ProductInfoListener stored
                    // earlier in the chain. This listener depends on that step having run.
                    forumRequestTask.responseListener = new ForumListListener(adapter, context);
                    ApiRequestTask typedRequestTask = forumRequestTask.setRequestType("1");
                    // The login token goes out as the cookie, the same way as in the other
                    // requests of the chain.
                    typedRequestTask.cookie = adapter.globalValue.loginToken;
                    typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/Forum");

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
