package com.galmebex.ccstore;

import android.support.design.widget.TabLayout;
import android.util.Log;

final class HomeFragment$50
    implements TabLayout.OnTabSelectedListener {

    final HomeFragment this$0;

    HomeFragment$50(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void onTabReselected(android.support.design.widget.TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(android.support.design.widget.TabLayout.Tab tab) {
        Log.d("HomeFragment", tab.getPosition() + "");
        // Content refreshes only when the position differs from the stored tab. Reselecting the
        // same tab does nothing.
        if (this$0.globals.selectedTab != tab.getPosition())
            HomeFragment.refreshTabContent(this$0, tab.getPosition());
        Log.d("HomeFragment", (new StringBuilder()).append("首頁頁籤 position : ").append(this$0.globals.selectedTab).toString());
        // selectedTab changes between the two logs, so the first log shows the previous tab and
        // the second the new one.
        this$0.globals.selectedTab = tab.getPosition();
        Log.d("HomeFragment", (new StringBuilder()).append("首頁頁籤 position : ").append(this$0.globals.selectedTab).toString());
    }

    @Override
    public void onTabUnselected(android.support.design.widget.TabLayout.Tab tab) {
        Log.d("HomeFragment", tab.getPosition() + "");
    }
}
