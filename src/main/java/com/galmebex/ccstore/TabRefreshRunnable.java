/*
 * Wraps globals.adjustTabPadding for the fragment's tabLayout in a Runnable; tabLayout is read
 * when the runnable runs, not when it is built.
 */
package com.galmebex.ccstore;

final class TabRefreshRunnable
        implements Runnable {

    final HomeFragment fragment;

    TabRefreshRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // As a Runnable, the tab padding adjustment can be posted to run later.
        fragment.globals.adjustTabPadding(fragment.tabLayout);
    }
}
