package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the chapter list of the current project.
 */
class EditorBookInformationFragment2$37 implements ApiRequestTask.ResponseListener {
    final EditorBookInformationFragment2 editorFragment;

    EditorBookInformationFragment2$37(final EditorBookInformationFragment2 self)  {
        editorFragment = self;
    }

    // --------------- 取得所有Article章節列表 --------------- //
    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationData", "content : " + response);

                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // chapterList is replaced before refresh() and before the detail load. A
                    // missing "list" key throws here, which leaves the old list and skips both
                    // steps.
                    editorFragment.appState.chapterList = jsonArray;
                    editorFragment.appState.chapterAdapter.refresh();
                    // 載入章節內細節資訊
                    editorFragment.loadChapterDetail(editorFragment.getContext());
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
