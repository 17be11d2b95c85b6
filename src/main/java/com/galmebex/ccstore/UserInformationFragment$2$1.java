package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class UserInformationFragment$2$1 implements DialogInterface.OnClickListener {
    final  UserInformationFragment$2 host;

    UserInformationFragment$2$1(UserInformationFragment$2 _pcls2) {
        host = _pcls2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Log.d("UserInformation_v1_reader", "GT - \u7ACB\u5373\u7533\u88DD");
        // Positive button of the subscribe dialog. The reply is handled by the "subscribe" branch
        // of UserInformationFragment$5.
        UserInformationFragment.requestGtService(host.fragment, host.fragment.getContext(), "subscribe");
    }
}
