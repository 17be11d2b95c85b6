/*
 * Runs in the book chain only when the book names a writer. It stores the AccountData response as
 * globals.writerInfo, then sends a Forum request for the book, which ListResponseHandler handles.
 * A null body or a non-200 status shows a toast and hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

// Stores the writer's account data, then requests the book's forum.
final class ForumResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final Context context;

    ForumResponseHandler(WriterInfoAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);

                if (json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_adapter", "20180425 content : " + content);

                    adapter.globals.writerInfo = json;

                    // The book id comes from globals.bookDetailJson, which BookInfoResponseHandler
                    // stored. If it has no id, getString throws JSONException and the Forum
                    // request is never sent. Type "3" and ten items per page match the direct
                    // Forum request in ScoreResponseHandler.
                    ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new ForumParams(adapter, "3", "" + adapter.globals.bookDetailJson.getString("id"), "10"));
                    task.responseListener = new ListResponseHandler(adapter, context);
                    ApiRequestTask task0 = task.setRequestType("0");
                    task0.cookie = adapter.globals.loginToken;
                    task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/Forum");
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
            // JSON errors are only printed, so the loading views are not hidden on this path.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
