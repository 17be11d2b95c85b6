/*
 * Re-enables load-more by setting the fragment's canLoadMore back to true; ScrollLoadListener
 * posts it 200 ms after each load attempt.
 */
package com.galmebex.ccstore;

final class ScrollResetRunnable implements Runnable {
    final ScrollLoadListener scrollListener;

    ScrollResetRunnable(ScrollLoadListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void run() {
        scrollListener.fragment.canLoadMore = true;
    }
}
