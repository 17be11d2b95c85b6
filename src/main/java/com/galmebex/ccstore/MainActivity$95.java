package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class MainActivity$95 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$95(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    // Only logs; the listener still makes the search layout clickable, so it takes the tap.
    Log.d("MainActivity", "SecondBookCaseCloud_SearchLayout 不做事");
  }
}
