package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.HttpPostUtils.PostBodyProvider;
import com.galmebex.ccstore.net.MultipartPostTask;

import org.json.JSONException;
import org.json.JSONObject;

// 取得媒體清單
final class EditorChapterFragment$68 extends MultipartPostTask {

    /**
     * Loads the media library JSON and hands it to initMediaLibrary.
     */
    final EditorChapterFragment fragment;

    EditorChapterFragment$68(EditorChapterFragment fragment, Activity activity, Context context, PostBodyProvider postBodyProvider) {
        super(activity, context, postBodyProvider);
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object result, String cookieValue) {
        // The result must be a String or null, or the cast throws ClassCastException, which lands
        // in the generic catch.
        String content = (String) result;
        try {
            if (content != null) {
                JSONObject mediaJson = new JSONObject(content);
                if (mediaJson.get("status").toString().equals("200")) {
                    Log.d("EditorChapter", "content : " + content);
                    // The whole response object is stored, not just its list.
                    this.fragment.globalValue.mediaJson = mediaJson;
                    // On success the loading view is not hidden here.
                    EditorChapterFragment.initMediaLibrary(this.fragment);
                } else {
                    Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                }
            } else {
                // Every failure path, including parse errors, hides the loading view so it does
                // not stay on screen.
                this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            this.fragment.globalValue.loadingView.setVisibility(View.GONE);
        } catch (Exception e2) {
            e2.printStackTrace();
            this.fragment.globalValue.loadingView.setVisibility(View.GONE);
        }
    }
}
