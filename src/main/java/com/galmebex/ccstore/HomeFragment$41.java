package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class HomeFragment$41
    implements android.view.View.OnClickListener {

    final HomeFragment this$0;

    HomeFragment$41(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void onClick(View view) {
        // The progress and overlay views are shown before switching to search; this listener never
        // hides them again.
        this$0.globals.progressView.setVisibility(View.VISIBLE);
        this$0.globals.loadingOverlay.setVisibility(View.VISIBLE);
        FragmentUtils.FragmentSwitcher.switchPage(this$0.getActivity(), PageTypes.PageType.HomeFragment, SearchFragment.newInstance(), SearchFragment.getScreen());
    }
}
