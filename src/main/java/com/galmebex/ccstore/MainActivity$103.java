package com.galmebex.ccstore;

import android.view.View;

final class MainActivity$103 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$103(MainActivity mainActivity) {
        activity = mainActivity;
    }
    @Override
    public final void onClick(View view)
    {
        // Shares access$6500 with the other sort listeners; only the view passed differs.
        MainActivity.access$6500(activity, activity.sortAddTimeNewOld);
    }
}
