package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class MainActivity$119 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$119(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Only logs. Having a click listener still makes the view consume clicks.
        Log.e("MainActivity", "不做事 ");
    }
}
