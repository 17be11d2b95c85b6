package com.galmebex.ccstore;

import android.content.DialogInterface;

final class HomeFragment$58
        implements android.content.DialogInterface.OnDismissListener {

    final HomeFragment this$0;

    HomeFragment$58(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    /**
     * Dismissing the dialog leaves every state unchanged.
     */
    @Override
    public void onDismiss(DialogInterface dialoginterface) {
    }
}
