/*
 * Handles the no-data case of a request with just a debug log under the MainActivity tag, changing
 * no state.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class NoDataListener implements ApiRequestTask.OnNoDataListener {
    final MainActivity activity;

    NoDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNoData() {
        Log.d("MainActivity", "取不到資料或回傳是 null 要做的事情");
    }
}
