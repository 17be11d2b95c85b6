package com.galmebex.ccstore;

import android.view.View;

final class MainActivity$108 implements View.OnClickListener {
final MainActivity activity;

    MainActivity$108(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public final void onClick(View view)
    {
        // Shares access$10500 with the category listeners; only the view passed differs.
        MainActivity.access$10500(activity, activity.categoryTab2);
    }
}
