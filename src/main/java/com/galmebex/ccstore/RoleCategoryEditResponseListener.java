/*
 * Handles the server reply to a group request sent by RoleCategoryEditFragment.requestGroup,
 * branching on the request type passed to the constructor; a bad status or null response shows a
 * toast, and parse errors are only logged.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class RoleCategoryEditResponseListener implements ApiRequestTask.ResponseListener {
    final RoleCategoryEditFragment owner;
    final String mode;
    RoleCategoryEditResponseListener(RoleCategoryEditFragment fragment, String operationMode) {
        owner = fragment;
        mode = operationMode;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.get("status").toString();
                if (status.equals("200")) {

                    Log.d("EditorCreativeToolsRolesEditCategory", "content : " + response);
                    // A successful add does not use the reply list. It issues a select request
                    // instead, and that reply returns to a new listener of this class in the other
                    // branch.
                    if (mode.equals("add")) {

                        owner.requestGroup(owner.getContext(), "select", "name");

                    }
                    else {
                        // Any mode other than add replaces both roleGroups and groupList with the
                        // reply's list, then the owner's adapter redraws.
                        owner.globalValue.roleGroups = jsonObject.getJSONArray("list");
                        owner.globalValue.groupList = jsonObject.getJSONArray("list");
                        owner.adapter.refreshGroups(true, false, 0);
                    }


                } else {
                    Toast.makeText(owner.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(owner.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
