package com.galmebex.ccstore;

final class MainActivity$96 implements Runnable {
  final MainActivity mainActivity;

  MainActivity$96(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void run() {
    // Shows bottomLayout2 when run; 0 is View.VISIBLE.
    this.mainActivity.bottomLayout2.setVisibility(0);
  }
}
