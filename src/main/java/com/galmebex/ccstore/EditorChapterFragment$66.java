package com.galmebex.ccstore;

import android.util.Log;

final class EditorChapterFragment$66 implements Runnable {

    final EditorChapterFragment fragment;
    final String val$selectedTime;
    final String val$currentTime;

    EditorChapterFragment$66(EditorChapterFragment fragment, String str, String str2) {
        this.fragment = fragment;
        this.val$selectedTime = str;
        this.val$currentTime = str2;
    }

    @Override
    public void run() {
        // The flag is set before any check and stays set on the early return.
        fragment.globalValue.loadingFlag = Boolean.valueOf(true);
        if (this.fragment.releaseTimeSwitch.isChecked()) {
            // Both values must be numeric strings, or parseLong throws.
            if (Long.parseLong(this.val$selectedTime) > Long.parseLong(this.val$currentTime)) {
                Log.d("checkDateTime", "不能選擇過去時間");
                // When the selected time is later than the current time, nothing is submitted.
                return;
            }
            Log.d("checkDateTime", "可預約發佈");
            if (!this.fragment.globalValue.articleUid.equals("")) {
                EditorChapterFragment.submitArticle(this.fragment, "save");
                return;
            }
        }
        if (!this.fragment.globalValue.articleUid.equals("")) {
        }
        // Every other path ends in a "save" submit.
        EditorChapterFragment.submitArticle(this.fragment, "save");
    }
}
