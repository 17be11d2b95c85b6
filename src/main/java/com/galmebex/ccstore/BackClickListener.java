/*
 * Closes the soft keyboard on a click and then, 300 ms later, runs the activity's back navigation.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class BackClickListener implements View.OnClickListener {
    final MainActivity activity;

    BackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The no-argument Handler binds to the looper of the click's thread, and each click posts
        // its own task, so two taps within 300 ms cause two back presses.
        final Handler _handler = new Handler();
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        }, 300);//延遲毫秒
    }
}
