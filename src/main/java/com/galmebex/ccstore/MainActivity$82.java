package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

/**
 * Third star of the rating row: records score "3", turns the first three stars yellow and leaves
 * the last two gray.
 */
final class MainActivity$82 implements View.OnClickListener {
  final MainActivity mainActivity;

  MainActivity$82(MainActivity activity) {
    this.mainActivity = activity;
  }
  
  @Override
  public final void onClick(View view) {
    this.mainActivity.currentScore = "3";
    this.mainActivity.menuIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.likeIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.commentIcon.setImageResource(R.drawable.icon_staryellowbig);
    this.mainActivity.saveIcon.setImageResource(R.drawable.icon_stargraybig);
    this.mainActivity.backIcon.setImageResource(R.drawable.icon_stargraybig);
  }
}
