package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

final class StarRatingOneListener implements View.OnClickListener {
    final MainActivity activity;

    StarRatingOneListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The score is stored as the string "1". Icons menu, like, comment, save and back act as stars
     * one to five, and only the first turns yellow.
     */
    @Override
    public final void onClick(View v) {
        activity.currentScore = "1";
        activity.menuIcon.setImageResource(R.drawable.icon_staryellowbig);
        activity.likeIcon.setImageResource(R.drawable.icon_stargraybig);
        activity.commentIcon.setImageResource(R.drawable.icon_stargraybig);
        activity.saveIcon.setImageResource(R.drawable.icon_stargraybig);
        activity.backIcon.setImageResource(R.drawable.icon_stargraybig);
    }
}
