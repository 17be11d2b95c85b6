package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class UserInformationFragment$1 implements View.OnClickListener {
    final UserInformationFragment fragment;

    UserInformationFragment$1( UserInformationFragment userinformationfragment) {
        fragment = userinformationfragment;
    }

    @Override
    public final void onClick(View v) {
        Log.e("UserInformation_v1_reader", "onClick --> \u7DE8\u8F2F\u982D\u50CF ");
        // Clears loadingFlag and shows the loading view and overlay before the page switch; 0 is
        // View.VISIBLE. The point record reply sets the flag back to TRUE.
        fragment.globalValue.loadingFlag = Boolean.FALSE;
        fragment.globalValue.loadingView.setVisibility(0);
        fragment.globalValue.loadingOverlay.setVisibility(0);
        FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.UserInformation_v1, EditUserInfoFragment.newInstance(), EditUserInfoFragment.getScreenType());
    }
}
