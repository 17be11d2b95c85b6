package com.galmebex.ccstore;

import android.util.Log;
import android.widget.CompoundButton;

final class MainActivity$125 implements CompoundButton.OnCheckedChangeListener {
final MainActivity activity;

    MainActivity$125(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only logs the switch state. Nothing is refreshed when it changes.
        Log.d("MainActivity", "搜尋整部作品 : " + activity.nightModeSwitch.isChecked());
    }
}
