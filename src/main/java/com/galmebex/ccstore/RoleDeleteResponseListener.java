/*
 * Reacts to the server's answer to a role delete made from EditorCreativeToolsRolesAdapter. A
 * "200" reply starts a new Role "select" request for the current project. Its reply goes to
 * RoleListResponseListener together with the deleted row's position. Status "Role_002" shows the
 * server's message, and other statuses or a null reply show a toast. Parse errors are only
 * printed.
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

/**
 * Handles the reply to a role delete. On 200 it fetches the project's roles again and passes
 * position on, so RoleListResponseListener can remove that row.
 */
final class RoleDeleteResponseListener implements ApiRequestTask.ResponseListener {
    final EditorCreativeToolsRolesAdapter adapter;
    final Context context;

    /**
     * Adapter row of the deleted role, passed unchanged to RoleListResponseListener.
     */
    final int position;

    RoleDeleteResponseListener(EditorCreativeToolsRolesAdapter adapter, Context context, int position) {
        this.adapter = adapter;
        this.context = context;
        this.position = position;
    }

    public final void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                // Only "200" re-fetches the list. Every other status leaves the list as it is.
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorCreativeToolsRolesAdapter", "content : " + content);
                    // projectUid + "" turns the id into text, e.g. 42 becomes "42". The new
                    // request reuses this listener's context and the shared activity.
                    ApiRequestTask apiRequestTask = new ApiRequestTask(this.context, MyGlobalValue.getActivity(), new RoleProjectParams(this.adapter, "select", this.adapter.globalValue.projectUid + "")); //刪除後, 再次拿到所有 roles
                    apiRequestTask.responseListener = new RoleListResponseListener(this.adapter, this.position);
                    // setRequestType returns the task, and that returned reference is the one used
                    // from here on.
                    apiRequestTask = apiRequestTask.setRequestType("0");
                    // The follow-up request carries loginToken as its cookie.
                    apiRequestTask.cookie = this.adapter.globalValue.loginToken;
                    // THREAD_POOL_EXECUTOR lets this request run beside other AsyncTasks instead
                    // of waiting behind them on the serial executor.
                    apiRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"https://story.example/dcstore/Role"});
                    return;
                }
                // Role_002 carries its own message, which is shown as sent. trim lets it match
                // with surrounding whitespace.
                if (jsonObject.get("status").toString().trim().equals("Role_002")) {
                    this.adapter.globalValue.loadingView.setVisibility(View.GONE);
                    // The message key must be present. If it is missing, get throws after
                    // loadingView is already hidden, and the catch only prints the error.
                    Toast.makeText(this.adapter.activity, jsonObject.get("message").toString(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // loadingView is hidden on every non-200 status. A null reply only shows a toast
                // and does not touch loadingView.
                this.adapter.globalValue.loadingView.setVisibility(View.GONE);
                Toast.makeText(this.adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // JSON errors, including a reply with no status, are printed only, and loadingView is
            // left as it was.
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
