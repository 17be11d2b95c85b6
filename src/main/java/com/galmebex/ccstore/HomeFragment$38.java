package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.network.ApiRequest.TimeoutCallback;

/**
 * Timeout callback that only writes a debug log; the user sees nothing.
 */
final class HomeFragment$38 implements TimeoutCallback {
    final HomeFragment this$0;

    HomeFragment$38(HomeFragment fragment) {
        this.this$0 = fragment;
    }
    @Override
    public void onTimeout() {
        Log.d("HomeFragment", "timeout 要做的事情，按確定後要做的事情");
    }
}
