/*
 * Click handler for the single-book rating window that only writes a debug log, so a click on the
 * view it is set on has no effect.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class RatingDialogClickListener implements View.OnClickListener {
    final MainActivity activity;

    RatingDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // do nothing
        Log.d("MainActivity", "單書頁評分視窗 點擊不動作");
    }
}
