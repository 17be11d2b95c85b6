package com.galmebex.ccstore;

import android.view.View;

final class MainActivity$118 implements Runnable {
final MainActivity activity;

    MainActivity$118(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void run() {
        // Touches a view, so this must run on the UI thread.
        activity.contentView.setVisibility(View.VISIBLE);
    }
}
