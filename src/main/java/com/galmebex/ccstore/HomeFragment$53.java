package com.galmebex.ccstore;

final class HomeFragment$53
        implements Runnable {

    final HomeFragment this$0;

    HomeFragment$53(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void run() {
        // As a Runnable, the tab padding adjustment can be posted to run later.
        this$0.globals.adjustTabPadding(this$0.tabLayout);
    }
}
