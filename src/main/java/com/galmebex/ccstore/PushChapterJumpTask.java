/*
 * Runnable that resolves a push notification to a chapter position. It reads globals.pushBundle,
 * logs its fields, and scans the chapter list in globals.bookInfoJson for a matching chapter_id.
 * The index of the first match is handed to NovelChapterFragment.newInstance along with
 * globals.bookId. The loading views are hidden afterwards whether or not a chapter matched.
 */
package com.galmebex.ccstore;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Opens the reader at the chapter whose id equals the push bundle's "ext2". It searches the "list"
 * already stored in globals.bookInfoJson.
 */
final class PushChapterJumpTask implements Runnable {
    private final HomeFragment fragment;

    PushChapterJumpTask(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Bundle data = fragment.globals.pushBundle;
            Log.d("HomeFragment", "20180913 message : " + data.getString("message"));
            Log.d("HomeFragment", "20180913 pushId : " + data.getString("pushId"));
            Log.d("HomeFragment", "20180913 ext1 : " + data.getString("ext1"));
            Log.d("HomeFragment", "20180913 ext2 : " + data.getString("ext2"));
            Log.d("HomeFragment", "20180913 showimage : " + data.getString("showimage"));

            JSONArray chapters = fragment.globals.bookInfoJson.getJSONArray("list");
            // The loop index is the chapter position passed to the reader, counted from the start
            // of the stored list; for example, a match at the third entry opens position 2.
            for (int i = 0; i < chapters.length(); i++) {
                Log.d("HomeFragment", "20180913 比對章節 ID : " + chapters.getJSONObject(i).getString("chapter_id") + " ? " + data.getString("ext2"));
                if (chapters.getJSONObject(i).getString("chapter_id").equals(data.getString("ext2"))) {
                    Log.d("HomeFragment", "20180913  比對到章節 ID ，取出 position 跳出迴圈並前往閱讀頁");
                    FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.HomeFragment, NovelChapterFragment.newInstance(fragment.globals.bookId, i), NovelChapterFragment.getPageType());
                    // Stops at the first match, so duplicate chapter ids resolve to the earliest
                    // one.
                    break;
                }
            }

            fragment.globals.loadingView.setVisibility(View.GONE);
            fragment.globals.hideLoadingViews();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
