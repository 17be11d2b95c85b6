package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the book info response and then starts the chapter load.
 */
class EditorBookInformationFragment2$35 implements ApiRequestTask.ResponseListener {
    final EditorBookInformationFragment2 editorFragment;

    EditorBookInformationFragment2$35(final EditorBookInformationFragment2 self) {
        editorFragment = self;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationData", "content : " + response);

                    editorFragment.appState.bookInfo = jsonObject;
                    // A non-numeric project_uid throws NumberFormatException. It is caught below,
                    // after bookInfo has already been replaced, and the chapter load is skipped.
                    editorFragment.appState.projectUid = Integer.parseInt(jsonObject.get("project_uid").toString());
                    editorFragment.appState.articleUid = jsonObject.get("article_uid").toString();
                    // This runs only after both ids are stored. A failure on either id skips it.
                    editorFragment.loadChapterList(editorFragment.getContext());
                } else {
                    Toast.makeText(editorFragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(editorFragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
