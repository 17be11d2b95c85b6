package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same handling as the other list reply. It stores the list and refreshes the displayed media.
 */
final class EditorChapterFragment$73 implements ResponseListener {

    final EditorChapterFragment fragment;

    EditorChapterFragment$73(EditorChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String result) {
        try {
            // A null result is reported as a network problem.
            if (result == null) {
                Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONObject mediaJson = new JSONObject(result);
            if (mediaJson.get("status").toString().equals("200")) {
                Log.d("EditorChapter", "content : " + String.valueOf(result));
                // A missing "list" throws. The catch only prints it, with no toast and no refresh.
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
