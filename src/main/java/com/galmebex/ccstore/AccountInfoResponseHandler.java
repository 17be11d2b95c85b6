/*
 * Handles the account lookup reply for HomeFragment. It parses the JSON, checks status and then
 * writer_avatar, and on success passes authorId to refreshAccountData to continue the load chain.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the writer info and loads the author's info only when the author exists. A null response,
 * a non-200 status or a short avatar hides the empty and loading views. An exception leaves them
 * as they are.
 */
final class AccountInfoResponseHandler
    implements ApiRequestTask.ResponseListener {

    /**
     * Passed unchanged to refreshAccountData when the author exists.
     */
    final String authorId;
    final HomeFragment fragment;

    AccountInfoResponseHandler(HomeFragment fragment, String authorId) {
        this.fragment = fragment;
        this.authorId = authorId;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response == null) {
                // A null response means no reply arrived, so the user is asked to check the
                // connection.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                fragment.globals.emptyView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            } else {
                JSONObject json = new JSONObject(response);
                // get().toString() accepts a numeric or string status; a missing key throws
                // JSONException, which is only printed.
                String status = json.get("status").toString();
                if (status.equals("200")) {
                    Log.d("HomeFragment", "20180425 content : " + response);
                    String avatar = json.get("writer_avatar").toString();
                    // An avatar of 5 characters or fewer counts as no such author, and writerInfo
                    // keeps its old value.
                    if (avatar.length() > 5) {
                        fragment.globals.writerInfo = json;
                        Log.d("HomeFragment", "20180724 1");
                        fragment.refreshAccountData(fragment.getContext(), authorId);
                        // The early return keeps the loading views shown while refreshAccountData
                        // runs.
                        return;
                    } else {
                        Log.d("HomeFragment", "20180913 無此作者 ID");
                    }
                }
                // Reached for any non-200 status and for a short avatar, and ends the load.
                fragment.globals.emptyView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
                return;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
