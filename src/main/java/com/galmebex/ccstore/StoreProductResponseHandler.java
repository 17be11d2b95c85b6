/*
 * Handles the ShowStoreProductChapter response. It passes the whole JSON to globals.setBookInfo
 * and, on status 200, continues the chain. Signed-in users go through AccountData and MyShelf
 * before Score; guests go straight to Score. Any other status shows a book-not-found toast. A null
 * body or a parse error shows the network toast, and in each of these cases the loading views are
 * hidden.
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

final class StoreProductResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final Context context;

    StoreProductResponseHandler(WriterInfoAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {

                JSONObject json = new JSONObject(content);
                // setBookInfo runs before the status check, so it also receives responses that are
                // not 200.
                adapter.globals.setBookInfo(json);

                // A missing status key throws JSONException here, and the catch below handles it
                // with the network toast.
                Log.d("UserInformation_v1_writer_adapter", "status : " + json.get("status").toString());
                if (json.get("status").toString().equals("200")) {

                    // With a token, account data and shelf are loaded before the score.
                    if(adapter.globals.loginToken != null && !adapter.globals.loginToken.isEmpty()){
                        // AccountActionParams asks for the signed-in account's own data.
                        // UserSettingsResponseHandler stores that data as globals.userInfo and
                        // moves on to MyShelf.
                        ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new AccountActionParams(adapter));
                        task.responseListener = new UserSettingsResponseHandler(adapter, context);
                        ApiRequestTask task0 = task.setRequestType("0");
                        task0.cookie = adapter.globals.loginToken;
                        task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/AccountData");
                    }else{
                        // On the guest path no cookie is set and no shelf data is loaded. The
                        // Score response still goes to ScoreResponseHandler, as on the signed-in
                        // path.
                        ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new ScoreParams(adapter.globals.bookId));
                        task.responseListener = new ScoreResponseHandler(adapter, adapter.globals.bookId, context);
                        ApiRequestTask task0 = task.setRequestType("0");
                        task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Score");
                    }
                } else {
                    Toast.makeText(adapter.activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                    adapter.globals.loadingView.setVisibility(View.GONE);

                    adapter.globals.hideLoadingViews();
                }
            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                adapter.globals.hideLoadingViews();
            }
        }catch (JSONException e) {
            // Unlike the other handlers in the chain, a JSON error here also shows a toast and
            // hides the loading views.
            e.printStackTrace();
            Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            adapter.globals.hideLoadingViews();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
