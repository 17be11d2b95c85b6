package com.galmebex.ccstore;

import android.content.DialogInterface;

final class HomeFragment$52
    implements android.content.DialogInterface.OnClickListener {

    final HomeFragment this$0;

    HomeFragment$52(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Clearing dialogShown lets the pending-check poll show the claim dialog again.
        this$0.globals.dialogShown = Boolean.valueOf(false);
    }
}
