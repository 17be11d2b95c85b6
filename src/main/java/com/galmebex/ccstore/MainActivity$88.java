package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class MainActivity$88 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$88(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    Log.d("MainActivity", "重新整理");
    // Goes to whichever handler a tab installed last while offline; that handler decides what to
    // retry.
    this.mainActivity.globalValue.handler.sendEmptyMessage(1001);
  }
}
