package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

final class MainActivity$99 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$99(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    Log.d("MainActivity", "清除搜尋字串");
    // Empties the search box only; this listener triggers no search.
    this.mainActivity.searchInput.setText("");
  }
}
