/*
 * Click handler that takes a click and only writes a debug log; it reads and changes nothing on
 * the activity.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class NoActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    NoActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Log.d("MainActivity", "不動作");
    }
}
