/*
 * Handles the reply to a chapter content request. A reply whose status reads 200 is kept in
 * globals.contentJson, and loadChapterContent is then called with the fragment's context and the
 * chapter id given at construction. Any other status hides the loading views, a null reply also
 * shows a short toast, and parse errors are only printed.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ContentResponseHandler implements ApiRequestTask.ResponseListener {
    private final HomeFragment fragment;
    private final String chapterId;

    ContentResponseHandler(HomeFragment fragment, String chapterId) {
        this.fragment = fragment;
        this.chapterId = chapterId;
    }

    @Override
    public void onResponse(String result) {
        try {
            if (result != null) {
                JSONObject jObj = new JSONObject(result);
                if (jObj.get("status").toString().equals("200")) {

                    Log.d("HomeFragment", "20180426 content : " + result);

                    // Stored before loadChapterContent is called, so the reply is already in
                    // globals when that call starts.
                    fragment.globals.contentJson = jObj;
                    fragment.loadChapterContent(fragment.getContext(), chapterId);

                } else {
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
