/*
 * Click handler for the search entry on the home page. It shows the progress and loading views and
 * asks FragmentUtils.FragmentSwitcher to replace the home page with a new SearchFragment, passing
 * HomeFragment as the page being left.
 */
package com.galmebex.ccstore;

import android.view.View;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.myutil.PageTypes;

final class GtSearchClickListener
    implements android.view.View.OnClickListener {

    final HomeFragment fragment;

    GtSearchClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The progress and overlay views are shown before switching to search; this listener never
        // hides them again.
        fragment.globals.progressView.setVisibility(View.VISIBLE);
        fragment.globals.loadingView.setVisibility(View.VISIBLE);
        FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), PageTypes.PageType.HomeFragment, SearchFragment.newInstance(), SearchFragment.getPageType());
    }
}
