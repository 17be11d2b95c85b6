/*
 * Handles a tap on the home page's search control: it shows the shared progress and loading views
 * held in the fragment's globals, then asks FragmentSwitcher to replace the home page with a new
 * SearchFragment, passing both page types.
 */
package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.myutil.FragmentUtils.FragmentSwitcher;
import com.galmebex.ccstore.myutil.PageTypes.PageType;

/**
 * Opens the search page from the home page. The search icon and text are made visible before the
 * fragment switch.
 */
final class SearchClickListener implements View.OnClickListener {
    final  HomeFragment homeFragment;

    SearchClickListener(HomeFragment fragment) {
        this.homeFragment = fragment;
    }
    @Override
    public void onClick(View v) {
        //搜尋圖示
        homeFragment.globals.progressView.setVisibility(View.VISIBLE);
        homeFragment.globals.loadingView.setVisibility(View.VISIBLE);

        FragmentSwitcher.switchPage(homeFragment.getActivity(), PageType.HomeFragment, SearchFragment.newInstance(), SearchFragment.getPageType());
    }
}
