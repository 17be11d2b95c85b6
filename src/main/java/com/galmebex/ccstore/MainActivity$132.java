package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class MainActivity$132 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$132(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Log.d("MainActivity" , "EchartForce_TopLayout_title_layout 不做事");
    }
}
