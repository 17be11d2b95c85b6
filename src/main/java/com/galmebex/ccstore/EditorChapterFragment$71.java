package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Refreshes the stored media list and the on-screen list from a list response.
 */
final class EditorChapterFragment$71 implements ResponseListener {

    final EditorChapterFragment fragment;

    EditorChapterFragment$71(EditorChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String result) {
        try {
            // A null result means no response and is reported as a network problem.
            if (result == null) {
                Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject mediaJson = new JSONObject(result);
            if (mediaJson.get("status").toString().equals("200")) {
                Log.d("EditorChapter", "content : " + String.valueOf(result));
                // A missing "list" throws, and the catch only prints it, so no toast appears.
                JSONArray list = mediaJson.getJSONArray("list");
                this.fragment.globalValue.mediaList = list;
                EditorChapterFragment.updateMediaList(this.fragment);
                return;
            }
            // Reached only when the status is not "200".
            Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
