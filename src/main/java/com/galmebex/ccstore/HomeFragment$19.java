package com.galmebex.ccstore;

import android.view.View;

/**
 * Click listener with an empty handler, so a click has no effect.
 */
final class HomeFragment$19 implements View.OnClickListener {
    final HomeFragment this$0;

    HomeFragment$19(HomeFragment fragment) {
        this.this$0 = fragment;
    }
    @Override
    public void onClick(View v) {

    }
}
