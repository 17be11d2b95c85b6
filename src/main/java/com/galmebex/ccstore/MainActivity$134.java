package com.galmebex.ccstore;

import android.view.View;

final class MainActivity$134 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$134(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Every click calls refresh with TRUE; repeated taps are not filtered.
        activity.globalValue.refresh(Boolean.TRUE);
    }
}
