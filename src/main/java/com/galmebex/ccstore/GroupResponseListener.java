/*
 * Handles the group reply that ends the relationship-setting chain started from a role row. On
 * status 200 it stores the reply's list as globalValue.groupList and switches to the role
 * edit-setting page. A null reply means no connection and shows a network toast, while any other
 * status shows a generic toast. Parse errors are only logged, leaving groupList and the page
 * unchanged.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class GroupResponseListener implements ApiRequestTask.ResponseListener {
    final EditorCreativeToolsRolesAdapter adapter;

    GroupResponseListener(EditorCreativeToolsRolesAdapter adapter) {
        this.adapter = adapter;
    }

    public final void onResponse(String content) {
        try {
            if (content != null) {
                JSONObject jsonObject = new JSONObject(content);
                // Status is compared as text, so both the number 200 and the string "200" pass.
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorCreativeToolsRolesAdapter", "content : " + content);
                    this.adapter.globalValue.groupList = jsonObject.getJSONArray("list");
                    FragmentUtils.FragmentSwitcher.switchPage(this.adapter.activity, MyGlobalValue.getReaderType(), EditorCreativeToolsRolesEditSettingFragment.newInstance(), EditorCreativeToolsRolesEditSettingFragment.getPageType());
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
