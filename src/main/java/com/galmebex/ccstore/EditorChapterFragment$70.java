package com.galmebex.ccstore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.HttpPostUtils.PostBodyProvider;
import com.galmebex.ccstore.net.MultipartPostTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the media list and then opens the picker that matches the content type.
 */
final class EditorChapterFragment$70 extends MultipartPostTask {

    final EditorChapterFragment fragment;

    EditorChapterFragment$70(EditorChapterFragment fragment, Activity activity, Context context, PostBodyProvider postBodyProvider) {
        super(activity, context, postBodyProvider);
        this.fragment = fragment;
    }

    @Override
    public final void onResponse(Object result, String cookieValue) {
        String content = (String) result;
        try {
            if (content != null) {
                JSONObject mediaJson = new JSONObject(content);
                if (mediaJson.get("status").toString().equals("200")) {
                    Log.d("EditorChapter", "content : " + content);
                    // getJSONArray throws when "list" is missing. That ends in the catch, and the
                    // loading view is still hidden.
                    JSONArray list = mediaJson.getJSONArray("list");
                    this.fragment.globalValue.mediaList = list;
                    // The loading view is hidden before the picker opens.
                    this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                    switch (fragment.globalValue.contentType.toString()){
                        case "1":
                            EditorChapterFragment.openTypeOnePicker(this.fragment, this.fragment.getContext());
                            break;
                        case "2":
                            EditorChapterFragment.openTypeTwoPicker(this.fragment, this.fragment.getContext());
                            break;
                        // Type "3" and any unlisted type open no picker.
                        case "3":
                            break;
                    }

                } else {
                    Toast.makeText(this.fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    this.fragment.globalValue.loadingView.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(this.fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                this.fragment.globalValue.loadingView.setVisibility(View.GONE);
            }
            // This return skips the final hide. The branches above already hid the loading view
            // themselves.
            return;
        } catch (JSONException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Only reached after an exception.
        this.fragment.globalValue.loadingView.setVisibility(View.GONE);
    }
}
