/*
 * Sets a one-star rating: stores the score as the string "1" on the activity and shows the first
 * star yellow and the other four gray. All five images are set, so any earlier choice is replaced.
 */
package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

final class StarRatingOneListener implements View.OnClickListener {
    final MainActivity activity;

    StarRatingOneListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.currentScore = "1";
        activity.star1View.setImageResource(R.drawable.icon_staryellowbig);
        activity.star2View.setImageResource(R.drawable.icon_stargraybig);
        activity.star3View.setImageResource(R.drawable.icon_stargraybig);
        activity.star4View.setImageResource(R.drawable.icon_stargraybig);
        activity.star5View.setImageResource(R.drawable.icon_stargraybig);
    }
}
