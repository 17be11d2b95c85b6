package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

/**
 * Fourth star: records score "4", turns the first four stars yellow and leaves only the fifth one
 * gray.
 */
final class MainActivity$83 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$83(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    this.mainActivity.currentScore = "4";
    this.mainActivity.menuIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.likeIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.commentIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.saveIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.backIcon.setImageResource(R.drawable.icon_stargraybig);
  }
}
