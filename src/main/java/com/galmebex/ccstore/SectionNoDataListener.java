/*
 * Receives ApiRequestTask's no-data signal for the home page and logs it under the same
 * HomeFragment tag as the other home listeners.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.OnNoDataListener;

/**
 * No-data callback that only writes a debug log; no toast is shown.
 */
final class SectionNoDataListener implements OnNoDataListener {
    final HomeFragment fragment;

    SectionNoDataListener(HomeFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onNoData() {
        Log.d("HomeFragment", "取不到資料或回傳是 null 要做的事情");
    }
}
