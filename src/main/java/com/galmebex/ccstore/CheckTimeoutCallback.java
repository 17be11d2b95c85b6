/*
 * Reacts to a timeout of the check request only by writing a debug log under the MainActivity tag;
 * no dialog, retry or state change follows.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class CheckTimeoutCallback implements ApiRequestTask.TimeoutCallback {
    final MainActivity activity;

    CheckTimeoutCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTimeout() {
        Log.d("MainActivity", "timeout 要做的事情，按確定後要做的事情");
    }
}
