package com.galmebex.ccstore;

import android.content.DialogInterface;

final class UserInformationFragment$2$3 implements DialogInterface.OnDismissListener {
    final UserInformationFragment$2 host;

    UserInformationFragment$2$3(UserInformationFragment$2 _pcls2) {
       host = _pcls2;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
    }
}
