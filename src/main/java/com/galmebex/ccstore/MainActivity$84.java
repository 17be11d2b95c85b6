package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

/**
 * Fifth star: records score "5" and turns all five stars yellow, so no gray star remains.
 */
final class MainActivity$84 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$84(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    this.mainActivity.currentScore = "5";
    this.mainActivity.menuIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.likeIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.commentIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.saveIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.backIcon.setImageResource(R.drawable.icon_staryellowbig);
  }
}
