package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

/**
 * Listener that clears the search text
 */
final class MainActivity$122 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$122(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("MainActivity", "清除搜尋字串");
        // Clears only the text. No search is started here.
        activity.chapterTitle.setText("");
    }
}
