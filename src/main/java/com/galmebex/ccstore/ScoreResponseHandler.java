/*
 * Handles the Score response for the current book. It stores the JSON as globals.ratingJson, then
 * branches on the book's writer_account in globals.bookDetailJson. A non-empty writer account
 * leads to an AccountData lookup for that writer; ForumResponseHandler handles it and then asks
 * for the forum. An empty one skips that lookup and sends the Forum request directly. Either way
 * the chain ends in ListResponseHandler. A null body or a non-200 status shows a toast and hides
 * the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ScoreResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    /**
     * bookId is only used in the first log line.
     */
    final String bookId;
    final Context context;

    ScoreResponseHandler(WriterInfoAdapter adapter, String bookId, Context context) {
        this.adapter = adapter;
        this.bookId = bookId;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                Log.d("UserInformation_v1_writer_adapter", "20180503 content " + bookId + " : " + content);

                JSONObject json = new JSONObject(content);

                if (json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_adapter", "20180503 content : " + content);

                    adapter.globals.ratingJson = json;

                    // If bookDetailJson has no writer_account, get throws JSONException here and
                    // neither branch runs.
                    Log.d("UserInformation_v1_writer_adapter", "20180425 writer_account : " + adapter.globals.bookDetailJson.get("writer_account").toString());
                    // Load the writer's account data first when the book names a writer.
                    if (!adapter.globals.bookDetailJson.get("writer_account").toString().equals("")){
                        // This lookup uses AccountSelectParams with the book's writer, not the
                        // signed-in account. It passes adapter.activity as the context instead of
                        // the handler's own context.
                        ApiRequestTask task = new ApiRequestTask(adapter.activity, adapter.globals.getActivity(), new AccountSelectParams(adapter.globals.bookDetailJson.get("writer_account").toString()));
                        task.responseListener = new ForumResponseHandler(adapter, adapter.activity);
                        ApiRequestTask task0 = task.setRequestType("0");
                        task0.cookie = adapter.globals.loginToken;
                        task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/AccountData");

                    }else{
                        // Clearing writerInfo stops writer data from an earlier book carrying over
                        // when this book names no writer.
                        adapter.globals.writerInfo = null;

                        // This is the same Forum request ForumResponseHandler makes: type "3", the
                        // book's id and ten items per page.
                        ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new ForumParams(adapter, "3", "" + adapter.globals.bookDetailJson.getString("id"), "10"));
                        task.responseListener = new ListResponseHandler(adapter, context);
                        ApiRequestTask task0 = task.setRequestType("0");
                        task0.cookie = adapter.globals.loginToken;
                        task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Forum");
                    }
                } else {
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    adapter.globals.hideLoadingViews();
                    return;
                }
            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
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
