/*
 * Dialog button handler that logs the user out through the activity and then finishes it, calling
 * logout before finish.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;

final class LogoutAndFinishListener implements DialogInterface.OnClickListener {

    public final void onClick(DialogInterface dialog, int i) {
        activity.logout();
        activity.finish();
    }

    LogoutAndFinishListener(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;
}
