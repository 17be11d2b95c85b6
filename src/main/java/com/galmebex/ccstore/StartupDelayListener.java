/*
 * Dialog button handler that schedules the activity's startupTask on its handler 100 ms later
 * instead of running it inside the click.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;

final class StartupDelayListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int i) {
        activity.handler.postDelayed(activity.startupTask, 100L);
    }

    StartupDelayListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;
}
