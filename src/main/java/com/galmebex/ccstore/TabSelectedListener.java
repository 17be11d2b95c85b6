/*
 * Follows tab changes on the home TabLayout: a selection reports a page view for a new position
 * and records it in globals.selectedTab, while unselect only logs and reselect does nothing.
 */
package com.galmebex.ccstore;

import android.support.design.widget.TabLayout;
import android.util.Log;

final class TabSelectedListener
    implements TabLayout.OnTabSelectedListener {

    final HomeFragment fragment;

    TabSelectedListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabReselected(android.support.design.widget.TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(android.support.design.widget.TabLayout.Tab tab) {
        Log.d("HomeFragment", tab.getPosition() + "");
        // Content refreshes only when the position differs from the stored tab. Reselecting the
        // same tab does nothing.
        if (fragment.globals.selectedTab != tab.getPosition())
            fragment.trackPageView(tab.getPosition());
        Log.d("HomeFragment", "首頁頁籤 position : " + fragment.globals.selectedTab);
        // selectedTab changes between the two logs, so the first log shows the previous tab and
        // the second the new one.
        fragment.globals.selectedTab = tab.getPosition();
        Log.d("HomeFragment", "首頁頁籤 position : " + fragment.globals.selectedTab);
    }

    @Override
    public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab) {
        Log.d("HomeFragment", tab.getPosition() + "");
    }
}
