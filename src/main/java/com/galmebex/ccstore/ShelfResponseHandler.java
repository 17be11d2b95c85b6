/*
 * Handles the MyShelf response, which only signed-in users reach. It stores the list array as
 * globals.purchaseJsonArray, then requests the Score for globals.bookId, which
 * ScoreResponseHandler handles. A null body or a non-200 status shows a toast and hides the
 * loading views.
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

final class ShelfResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final Context context;

    ShelfResponseHandler(WriterInfoAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                Log.d("UserInformation_v1_writer_adapter", "content : " + content);

                JSONObject json = new JSONObject(content);
                if (json.get("status").toString().equals("200")) {

                    // If the body has no list, getJSONArray throws JSONException, so nothing is
                    // stored and no Score request goes out.
                    JSONArray jArr = json.getJSONArray("list");
                    adapter.globals.purchaseJsonArray = jArr;

                    ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new ScoreParams(adapter.globals.bookId));
                    task.responseListener = new ScoreResponseHandler(adapter, adapter.globals.bookId, context);
                    ApiRequestTask task0 = task.setRequestType("0");
                    // No cookie is set on this Score request, the same as on the guest path in
                    // StoreProductResponseHandler.
                    task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Score");
                } else {
                    // Toasts here use globals.getActivity() as their context rather than
                    // adapter.activity.
                    Toast.makeText(adapter.globals.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    adapter.globals.hideLoadingViews();
                    return;
                }
            } else {
                Toast.makeText(adapter.globals.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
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
