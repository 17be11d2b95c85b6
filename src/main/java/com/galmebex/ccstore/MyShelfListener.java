/*
 * Handles the shelf reply for a signed-in user. On status 200 it stores the "list" array as the
 * global purchase list and requests the current book's score, passing the reply to ScoreListener.
 * Its toasts use the activity from MyGlobalValue.getActivity() rather than the adapter's activity.
 * A reply with no "list" array throws and is only printed, which stops the chain.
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

final class MyShelfListener implements ApiRequestTask.ResponseListener {

    private final MessageListAdapter adapter;
    private final Context context;

    MyShelfListener(MessageListAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {

                Log.d("BookInformationAuthorDataMessageViewPagerAdapter", "content : " + result);

                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.get("status").toString().equals("200")) {
                    //儲存購買清單
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    adapter.globalValue.purchaseJsonArray = jsonArray;

                    ApiRequestTask tempRequestTask =
                            new ApiRequestTask(context, MyGlobalValue.getActivity(), new MessageListScoreParams(adapter, adapter.globalValue.bookId));
                    // The book id is read from the global value at this point and given to both
                    // the score params and ScoreListener, which uses it only in log lines.
                    tempRequestTask.responseListener = new ScoreListener(adapter, adapter.globalValue.bookId, context);
                    // Unlike the other requests in this chain, this one sets no cookie before it
                    // is executed.
                    tempRequestTask.setRequestType("1")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    "https://api.example/dcstore/Score");

                } else {
                    Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(MyGlobalValue.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
