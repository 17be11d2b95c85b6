/*
 * Dismiss listener attached to a HomeFragment dialog. It keeps the fragment reference, and closing
 * the dialog starts no request and no page change.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;

final class PointDialogDismissListener
        implements android.content.DialogInterface.OnDismissListener {

    final HomeFragment fragment;

    PointDialogDismissListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Dismissing the dialog leaves every state unchanged.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
