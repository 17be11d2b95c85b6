package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class MainActivity$86 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$86(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Only logs; having a listener makes the layout clickable, so taps stop here.
    Log.d("MainActivity", "按下 layout 無動作");
  }
}
