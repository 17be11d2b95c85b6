/*
 * Timeout callback passed to ApiRequestTask for a HomeFragment request. When the request times
 * out, onTimeout runs and writes a debug entry under the HomeFragment tag.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class PanelParamsProvider
    implements ApiRequestTask.TimeoutCallback {

    final HomeFragment fragment;

    PanelParamsProvider(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeout() {
        // The timeout callback only logs, with no retry and no UI change.
        Log.d("HomeFragment", "timeout 要做的事情，按確定後要做的事情");
    }
}
