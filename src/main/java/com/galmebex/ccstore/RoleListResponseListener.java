/*
 * Applies a reply carrying an updated role list together with the row position to remove. On
 * status 200 it replaces globalValue.roleList, has the adapter rebuild its arrays and animate the
 * removal, and shows the shared empty view once no roles remain. A null reply shows a network
 * toast and any other status a generic toast. Parse errors are only logged and leave the list
 * untouched.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class RoleListResponseListener implements ApiRequestTask.ResponseListener {
    final EditorCreativeToolsRolesAdapter adapter;

    final int position;

    RoleListResponseListener(EditorCreativeToolsRolesAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public final void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                boolean status200 = jsonObject.get("status").toString().equals("200");
                if (status200) {
                    Log.d("EditorCreativeToolsRolesAdapter", "content : " + content);
                    adapter.globalValue.roleList = jsonObject.getJSONArray("list");
                    // roleList is the one field that holds the role list, so every reader of it
                    // sees the list without the deleted role.
                    adapter.globalValue.roleList = jsonObject.getJSONArray("list");
                    // Passing false then true asks only for a removal at position and a rebind of
                    // the rows after it, with no full refresh.
                    adapter.updateData(Boolean.valueOf(false), Boolean.valueOf(true), this.position);
                    // The empty view is only ever shown here, never hidden.
                    if (adapter.globalValue.roleList.length() == 0) {
                        adapter.globalValue.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
