package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.gt.R;

final class MainActivity$85 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$85(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    Log.d("MainActivity", "發送評分 " + this.mainActivity.currentScore);
    // "0" means no star was picked, so a toast is shown and nothing is sent to the fragment.
    if (this.mainActivity.currentScore.equals("0")) {
      Log.d("MainActivity", "20180515 未評分 ");
      this.mainActivity.globalValue.showToast("你尚未評星星喔");
    } else {
      Log.d("MainActivity", "20180515 已評分 ");
      ((BookInformationFragment)this.mainActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout)).updateScore(this.mainActivity.currentScore);
    }
    // Reset after either branch, so each submit needs a fresh star choice.
    this.mainActivity.currentScore = "0";
  }
}
