/*
 * Handles the server reply for a group request, with action choosing the follow-up. A successful
 * "edit" or "delete" updates the selected group's label when it is the affected group, then sends
 * a "select" request with a new handler. A successful "select" stores the returned list in
 * globalValue and makes the adapter rebuild and rebind its rows. Failures end in a toast, and
 * parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class EditResponseHandler implements ApiRequestTask.ResponseListener {
    final EditCategoryAdapter adapter;
    final String action;
    final String groupId;
    final String name;
    final Context context;
    final int position;

    EditResponseHandler(
            final EditCategoryAdapter adapter, final String action,
            final String groupId, final String name,
            final Context context, final int position) {
        this.adapter = adapter;
        this.action = action;
        this.groupId = groupId;
        this.name = name;
        this.context = context;
        this.position = position;
    }

    @Override
    public final void onResponse(final String response) {
        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);

                // get(...).toString() accepts a status of 200 whether the JSON holds it as a
                // number or as the string "200".
                if (json.get("status").toString().equals("200")) {

                    Log.d("EditorCreativeToolsRolesEditCategoryAdapter", "content : " + response);

                    // reload groups
                    if (action.equals("edit") || action.equals("delete")) {

                        // 若更新或刪除的類別與目前選擇是同一類別, 則更新名稱
                        if (adapter.globalValue.currentRole != null && adapter.globalValue.currentRole.getString("group_id").equals(groupId)) {
                            adapter.globalValue.rolesEditCategory.setText(name);
                        }

                        // The list is fetched again rather than patched locally. The new handler
                        // keeps groupId and position so that the "select" reply can pass position
                        // to refreshGroups.
                        ApiRequestTask taskForDetailTab = new ApiRequestTask(context, MyGlobalValue.getActivity(),
                                new RequestParamsProvider(adapter, "select", groupId, ""));
                        taskForDetailTab.responseListener = new EditResponseHandler(adapter, "select", groupId, "",
                                context, position);
                        ApiRequestTask postTask = taskForDetailTab.setRequestType("0");
                        postTask.cookie = adapter.globalValue.loginToken;
                        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.example/store/Group");

                    } else if (action.equals("select")) {

                        // Both globalValue fields point at the same new array, which refreshGroups
                        // then reads as groupList.
                        adapter.globalValue.roleGroups = json.getJSONArray("list");
                        adapter.globalValue.groupList = adapter.globalValue.roleGroups;
                        adapter.refreshGroups(true, false, position);
                    }

                } else {
                    // A status of "Group_002", with or without a leading space, shows the server's
                    // message; any other status that is not 200 shows a generic toast.
                    if (json.getString("status").toString().equals(" Group_002") ||
                            json.getString("status").toString().equals("Group_002")) {
                        Toast.makeText(adapter.activity, json.get("message").toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(adapter.activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(adapter.activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
