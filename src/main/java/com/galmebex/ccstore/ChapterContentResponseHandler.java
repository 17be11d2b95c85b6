/*
 * Parses the reply into globals.sortJson whatever its status, then branches on that status:
 * success hands off to PushChapterJumpTask after a short delay, any other status clears the
 * loading views. Parse and access errors are only printed, so in those cases the loading indicator
 * stays as it was.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On a "200" sort reply, sets directorySortOrder to "sort" and schedules the push chapter jump.
 */
final class ChapterContentResponseHandler implements ApiRequestTask.ResponseListener {
    private final HomeFragment fragment;

    ChapterContentResponseHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            // Stored before the status check, so even a non-200 reply replaces sortJson.
            fragment.globals.sortJson = jObj;
            Log.d("HomeFragment", "status : " + fragment.globals.sortJson.get("status").toString());
            if (fragment.globals.sortJson.get("status").toString().equals("200")) {
                fragment.globals.directorySortOrder = "sort";

                // new Handler() binds to the calling thread's Looper, so this needs a thread that
                // has one. The task runs about 100 ms later on that same thread.
                Handler handler = new Handler();
                handler.postDelayed(new PushChapterJumpTask(fragment), 100);
            } else {
                // Other statuses only hide the loading indicator.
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
