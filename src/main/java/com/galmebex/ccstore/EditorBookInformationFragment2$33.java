package com.galmebex.ccstore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the project version response. isRefresh decides whether the home project list is
 * reloaded afterwards.
 */
class EditorBookInformationFragment2$33 implements ApiRequestTask.ResponseListener {
    final EditorBookInformationFragment2 editorFragment;
    final Boolean isRefresh;
    final Context context;

    EditorBookInformationFragment2$33(final EditorBookInformationFragment2 self, final Boolean paramBoolean, final Context paramActivity) {
        editorFragment = self;
        isRefresh = paramBoolean;
        context = paramActivity;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                // The status is compared as text, so a numeric 200 and the string "200" both pass.
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationData", "content : " + response);
                    editorFragment.appState.versionInfo = jsonObject;
                    editorFragment.appState.projectLoaded = false;

                    JSONArray bookInfo_verArray = editorFragment.appState.versionInfo.getJSONArray("ver");
                    // After sorting by ver_no, index 0 supplies the title. An empty "ver" array
                    // throws here and lands in a catch, with versionInfo already replaced.
                    bookInfo_verArray = MyGlobalValue.sortJsonByIntKey(bookInfo_verArray, "ver_no", true);
                    editorFragment.appState.titleView.setText(bookInfo_verArray.getJSONObject(0).getString("title"));
                    // Project版本更新成功後重新取得所有Project列表並更新
                    if (isRefresh) {
                        // The home list reloads only if that fragment is still registered under
                        // its class-name tag.
                        Fragment fragment = (Fragment) editorFragment.appState.fragmentManager.findFragmentByTag(EditorHomeFragment.class.getName());
                        if (fragment instanceof EditorHomeFragment) {
                            ((EditorHomeFragment) fragment).loadProjectList(context, null);
                        }
                    }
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
