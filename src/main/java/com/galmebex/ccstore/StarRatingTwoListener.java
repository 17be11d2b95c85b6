/*
 * Sets a two-star rating: stores "2" as the activity's current score and paints stars one and two
 * yellow and stars three to five gray. All five images are set, so any earlier choice is reset.
 */
package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.gt.R;

final class StarRatingTwoListener implements View.OnClickListener {
    final MainActivity activity;

    StarRatingTwoListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.currentScore = "2";
        activity.star1View.setImageResource(R.drawable.icon_staryellowbig);
        activity.star2View.setImageResource(R.drawable.icon_staryellowbig);
        activity.star3View.setImageResource(R.drawable.icon_stargraybig);
        activity.star4View.setImageResource(R.drawable.icon_stargraybig);
        activity.star5View.setImageResource(R.drawable.icon_stargraybig);
    }
}
