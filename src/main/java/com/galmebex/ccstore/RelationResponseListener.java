/*
 * Handles the relation reply, the first step of setting a role's relationships. On status 200 it
 * stores the reply's list in relationList and relationListAll, then sends a select request for the
 * project's groups, whose reply goes to GroupResponseListener. A null reply shows a network toast
 * and another status a generic toast. Parse errors are only logged, so the group request is sent
 * only after relations are stored.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class RelationResponseListener implements ApiRequestTask.ResponseListener {
    final EditorCreativeToolsRolesAdapter adapter;
    final Context context;

    RelationResponseListener(EditorCreativeToolsRolesAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    public final void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorCreativeToolsRolesAdapter", "content : " + content);
                    // Both fields receive the same parsed array object from the reply, so a change
                    // made through either one shows in the other.
                    this.adapter.globalValue.relationList = jsonObject.getJSONArray("list");
                    this.adapter.globalValue.relationListAll = jsonObject.getJSONArray("list");
                    ApiRequestTask apiRequestTask = new ApiRequestTask(this.context, MyGlobalValue.getActivity(), new GroupParams(this.adapter, "select"));
                    apiRequestTask.responseListener = new GroupResponseListener(this.adapter); //拿 project 的所有 group
                    // Request type 0, as for the relation select, while the role delete uses 1.
                    apiRequestTask = apiRequestTask.setRequestType("0");
                    apiRequestTask.cookie = this.adapter.globalValue.loginToken;
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/Group"});
                    return;
                }
                Toast.makeText(this.adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
