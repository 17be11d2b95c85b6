package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class UserInformationFragment$2$5 implements DialogInterface.OnClickListener {
    final UserInformationFragment$2 host;

    UserInformationFragment$2$5(UserInformationFragment$2 _pcls2) {
        host = _pcls2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.d("UserInformation_v1_reader", "GT - \u53D6\u6D88\u670D\u52D9");
        // The negative button of the cancel dialog is the one that sends "unsubscribe".
        UserInformationFragment.requestGtService(host.fragment, host.fragment.getContext(), "unsubscribe");
    }
}
