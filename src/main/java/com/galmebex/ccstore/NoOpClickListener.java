/*
 * Click listener that does nothing beyond a debug log, so a view can take clicks without any
 * effect.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
    final MainActivity activity;

    NoOpClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("MainActivity", "點擊不做事");
    }
}
