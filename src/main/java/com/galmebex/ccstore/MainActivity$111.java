package com.galmebex.ccstore;

import android.view.View;

final class MainActivity$111 implements View.OnClickListener {
final MainActivity activity;

    MainActivity$111(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public final void onClick(View view)
    {
        // Shares access$10500 with the category listeners; only the view passed differs.
        MainActivity.access$10500(activity, activity.subtitleText);
    }
}
