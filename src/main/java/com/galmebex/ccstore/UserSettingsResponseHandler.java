/*
 * Handles the signed-in user's AccountData response. It stores the JSON as globals.userInfo, then
 * requests MyShelf, which ShelfResponseHandler handles. A null body or a non-200 status shows a
 * toast and hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class UserSettingsResponseHandler implements ApiRequestTask.ResponseListener {
    final WriterInfoAdapter adapter;
    final Context context;

    UserSettingsResponseHandler(WriterInfoAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public void onResponse(String content) {
        try {
            if (content != null) {

                JSONObject json = new JSONObject(content);
                if (json.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_adapter", "content : " + content);

                    // The writer menu's terms row reads agree_w_term_ver from this userInfo. Until
                    // it is set, that row's click fails in its catch blocks.
                    adapter.globals.userInfo = json;

                    // WriterInfoContentTypeParams supplies the shelf parameters, and the login
                    // token goes as the cookie.
                    ApiRequestTask task = new ApiRequestTask(context, adapter.globals.getActivity(), new WriterInfoContentTypeParams(adapter));
                    task.responseListener = new ShelfResponseHandler(adapter, context);
                    ApiRequestTask task0 = task.setRequestType("0");
                    task0.cookie = adapter.globals.loginToken;
                    task0.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/dcstore/MyShelf");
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
            // JSON errors are only printed; the loading views are not hidden here.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
