/*
 * Handles the account-data reply for a signed-in user while a book is being opened. On status 200
 * it stores the parsed object in the shared global value and requests the user's shelf, passing
 * the same adapter and context to MyShelfListener. A null reply shows a connection toast, another
 * status shows a generic toast, and parse errors are only printed, which ends the chain.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class AccountDataListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    private final Context context;

    AccountDataListener(MessageListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {

                JSONObject jsonObject = new JSONObject(result);

                // The status is compared as text, so a numeric 200 and a string "200" both pass. A
                // missing "status" key throws JSONException and stops the chain without any toast.
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "content : " + result);

                    //儲存登入會員資料
                    adapter.globalValue.bookInfoJson = jsonObject;

                    //取得該作品用戶購買權限
                    ApiRequestTask myShelfRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageListAccountContentTypeParams(adapter));
                    myShelfRequestTask.responseListener = new MyShelfListener(adapter, context);
                    ApiRequestTask typedRequestTask = myShelfRequestTask.setRequestType("1");
                    // The login token is sent as the cookie so the shelf request runs in the same
                    // session.
                    typedRequestTask.cookie = adapter.globalValue.loginToken;
                    typedRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/MyShelf");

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
