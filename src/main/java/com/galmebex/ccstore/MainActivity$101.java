package com.galmebex.ccstore;

import android.view.View;

final class MainActivity$101 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$101(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // Shares access$6500 with the search and sort listeners; only the view passed differs.
        MainActivity.access$6500(activity, activity.loginPrompt);
    }
}
