package com.galmebex.ccstore;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

final class MainActivity$124 implements View.OnTouchListener {
final MainActivity activity;

    MainActivity$124(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event){
        Log.d("MainActivity", "點擊事件" + activity.nightModeSwitch.isChecked());
        // Returns false so the touch still reaches the view's own handling.
        return false;
    }
}
