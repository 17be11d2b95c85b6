/*
 * Dialog button handler tied to a HomeFragment. Whatever button index is passed, a click only
 * resets the dialogShown flag in the fragment's globals.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;

final class LogoutConfirmListener
    implements android.content.DialogInterface.OnClickListener {

    final HomeFragment fragment;

    LogoutConfirmListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Clearing dialogShown lets the pending-check poll show the claim dialog again.
        fragment.globals.dialogShown = false;
    }
}
