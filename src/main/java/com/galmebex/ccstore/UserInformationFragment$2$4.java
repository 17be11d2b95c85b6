package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class UserInformationFragment$2$4 implements DialogInterface.OnClickListener {
    final UserInformationFragment$2 host;

    UserInformationFragment$2$4( UserInformationFragment$2 _pcls2) {
        host = _pcls2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Keeps the service. Only a log line is written and no request is sent.
        Log.d("UserInformation_v1_reader", "GT - \u7E7C\u7E8C\u4F7F\u7528");
    }
}
