/*
 * Handles the ShowStoreProduct response for the book chosen in the writer menu. On status 200 it
 * stores the JSON as globals.bookDetailJson, then requests the chapter list from
 * ShowStoreProductChapter, and StoreProductResponseHandler handles that reply. A null body or any
 * other status shows a toast and hides the loading views.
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

final class BookInfoResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final Context context;

    BookInfoResponseHandler(WriterInfoAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject json = new JSONObject(content);

                // Calling toString on the status lets both a numeric 200 and a string "200" pass.
                // A missing status key makes get throw JSONException.
                if (json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_adapter", "content : " + content);

                    adapter.globals.bookDetailJson = json;

                    // A null account becomes an empty string, so the chapter request never gets
                    // null. For example, null gives "" and "abc" stays "abc".
                    String account = ((adapter.globals.account == null || adapter.globals.account.equals("")) ? "" : adapter.globals.account);

                    ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new WriterInfoChapterListParams(adapter, account));
                    task.responseListener = new StoreProductResponseHandler(adapter, context);
                    ApiRequestTask task0 = task.setRequestType("0");
                    task0.cookie = adapter.globals.loginToken;
                    task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/ShowStoreProductChapter");

                } else {
                    // The toast says the book cannot be found.
                    Toast.makeText(adapter.activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                    adapter.globals.loadingView.setVisibility(View.GONE);

                    adapter.globals.hideLoadingViews();
                }
            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                adapter.globals.hideLoadingViews();
            }
        } catch (JSONException e) {
            // Parse and key errors are only printed here. No toast is shown and the loading views
            // are not hidden.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
