/*
 * A click listener whose onClick does nothing; setting it makes a view clickable, so taps stop at
 * that view and have no effect.
 */
package com.galmebex.ccstore;

import android.view.View;

/**
 * Click listener with an empty handler, so a click has no effect.
 */
final class MaskClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    MaskClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {

    }
}
