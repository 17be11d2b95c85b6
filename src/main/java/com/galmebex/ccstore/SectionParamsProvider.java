/*
 * Serves as ApiRequestTask's timeout callback, not as a parameter provider; onTimeout logs under
 * the HomeFragment tag and leaves the page state unchanged.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.TimeoutCallback;

/**
 * Timeout callback that only writes a debug log; the user sees nothing.
 */
final class SectionParamsProvider implements TimeoutCallback {
    final HomeFragment fragment;

    SectionParamsProvider(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onTimeout() {
        Log.d("HomeFragment", "timeout 要做的事情，按確定後要做的事情");
    }
}
