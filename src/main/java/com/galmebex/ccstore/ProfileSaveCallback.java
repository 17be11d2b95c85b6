/*
 * Handles the reply to the select request sent after the upload. A JSON body whose status is "200"
 * replaces appState.userInfo and hides the progress view; any other status, or a null reply, shows
 * a toast instead. In each of these cases the fragment is then left through
 * MainActivity.onBackPressed.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ProfileSaveCallback implements ApiRequestTask.ResponseListener {
    final ProfileEditFragment fragment;

    ProfileSaveCallback(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String response) {
        // A reply that is not valid JSON, or has no status key, throws JSONException; it is only
        // printed, and the screen is not left.
        try {
            if (response != null) {
                JSONObject content = new JSONObject(response);
                if (content.get("status").toString().equals("200")) {
                    Log.d("UserInformation_v1_writer_Modify", "content : " + response);
                    fragment.appState.userInfo = content;
                    fragment.appState.progressView.setVisibility(View.GONE);
                    ((MainActivity) fragment.getActivity()).onBackPressed();
                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    ((MainActivity) fragment.getActivity()).onBackPressed();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "\u8acb\u78ba\u8a8d\u7db2\u8def\u9023\u7dda\u72c0\u614b", Toast.LENGTH_SHORT).show();
                ((MainActivity) fragment.getActivity()).onBackPressed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
