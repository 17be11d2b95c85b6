/*
 * Handles the cancel choice of HomeFragment's point-claim dialog. The dialog and button-index
 * arguments are ignored, so the dialog only closes the way its button normally does.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class CancelPointDialogListener
        implements android.content.DialogInterface.OnClickListener {

    final HomeFragment fragment;

    CancelPointDialogListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // The cancel button only logs, with no navigation or state change.
        Log.d("HomeFragment", "20181227 取消，不立即領取點數");
    }
}
