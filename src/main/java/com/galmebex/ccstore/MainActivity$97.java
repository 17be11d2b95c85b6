package com.galmebex.ccstore;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class MainActivity$97 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$97(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    ((InputMethodManager)this.mainActivity.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(), 0);
    // The keyboard is hidden on every tap. setDrawerState runs only when panelState is exactly
    // "hide", and it receives that value.
    if (this.mainActivity.globalValue.drawerState.equals("hide")) {
      this.mainActivity.setDrawerState(this.mainActivity.globalValue.drawerState);
    }
  }
}
