/*
 * Handles ApiRequestTask's no-data case for HomeFragment; the stored fragment is never read, so a
 * log line is the only effect.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.OnNoDataListener;

/**
 * No-data callback that only writes a debug log; no toast is shown.
 */
final class BlockNoDataListener implements OnNoDataListener {
    final HomeFragment fragment;

    BlockNoDataListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onNoData() {
        Log.d("HomeFragment", "取不到資料或回傳是 null 要做的事情");
    }
}
