package com.galmebex.ccstore;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class MainActivity$121 implements View.OnClickListener {
final MainActivity activity;

MainActivity$121(MainActivity mainActivity) {
    activity = mainActivity;
}

    @Override
    public final void onClick(View view) {
        Log.e("MainActivity", "onClick --> 左上角返回 ");
        // 收起小鍵盤
        ((InputMethodManager) activity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
        // The Handler binds to the looper of the current thread, which is the UI thread inside
        // onClick.
        Handler handler = new Handler();
        // Back is delayed 200 ms so the keyboard can finish hiding before the screen changes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.onBackPressed();
            }
        }, 200L);
    }
}
