package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class UserInformationFragment$2$2 implements DialogInterface.OnClickListener {
    final UserInformationFragment$2 host;

    UserInformationFragment$2$2( UserInformationFragment$2 _pcls2) {
        host = _pcls2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Closes the dialog only. No request is sent and the status stays unchanged.
        Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88");
    }
}
