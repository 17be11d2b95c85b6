package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to a media request by reloading the media list.
 */
final class EditorChapterFragment$62 implements ResponseListener {

    final EditorChapterFragment fragment;

    EditorChapterFragment$62(EditorChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(String result) {
        try {
            // A null result means no response, which is reported as a network problem.
            if (result == null) {
                Toast.makeText(MyGlobalValue.getActivity() , "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                return;
            }
            Log.d("EditorChapter", "content : " + String.valueOf(result));
            JSONObject resultContent = new JSONObject(result);
            // Status is compared as a string, so both 200 and "200" pass.
            if (resultContent.get("status").toString().equals("200")) {
                EditorChapterFragment.loadMediaList(this.fragment, this.fragment.getContext());
            } else {
                Toast.makeText(MyGlobalValue.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e1) {
            // Parse errors are only printed and show no toast.
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
