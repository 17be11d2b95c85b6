package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class HomeFragment$47
    implements ApiRequestTask.TimeoutCallback {

    final HomeFragment this$0;

    HomeFragment$47(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void onTimeout() {
        // The timeout callback only logs, with no retry and no UI change.
        Log.d("HomeFragment", "timeout 要做的事情，按確定後要做的事情");
    }
}
