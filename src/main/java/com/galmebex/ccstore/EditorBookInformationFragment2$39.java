package com.galmebex.ccstore;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.myutil.PageConstants.PageType;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs after a blank article has been created.
 */
class EditorBookInformationFragment2$39 implements ApiRequestTask.ResponseListener {
    final EditorBookInformationFragment2 editorFragment;
    final Context context;

    EditorBookInformationFragment2$39(final EditorBookInformationFragment2 self, final Context paramActivity) {
        editorFragment = self;
        context = paramActivity;
    }

    // --------------- 新建 Article 空白章節 --------------- //
    @Override
    public void onResponse(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.get("status").toString().equals("200")) {
                    Log.d("EditorBookInformationData", "content : " + response);

                    editorFragment.appState.bookInfo = jsonObject;
                    // A missing "ver" key throws here after bookInfo has been replaced. Opening
                    // the editor and reloading the project list are then skipped.
                    Log.d("EditorBookInformationData", " length : " + editorFragment.appState.bookInfo.length() +
                            " ver : " + jsonObject.get("ver").toString());
                    Log.d("EditorBookInformationData", " toString : " + editorFragment.appState.bookInfo.toString());

                    // Whatever occupies fragment_layout must be an EditorBookInformationFragment.
                    // Any other fragment, or none, throws, and the generic catch swallows it. The
                    // project list then never reloads.
                    EditorBookInformationFragment bookInfoFragment = (EditorBookInformationFragment) editorFragment.appState.fragmentManager.findFragmentById(R.id.fragment_layout);
                    bookInfoFragment.openNewArticleEditor();
                    // 重新取得所有Project列表並更新
                    Fragment fragment = (Fragment) editorFragment.appState.fragmentManager.findFragmentByTag(EditorHomeFragment.class.getName());
                    // Unlike the version response, this reload passes PageType.EditorChapter
                    // rather than null.
                    if (fragment instanceof EditorHomeFragment) {
                        ((EditorHomeFragment) fragment).loadProjectList(context, PageType.EditorChapter);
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
