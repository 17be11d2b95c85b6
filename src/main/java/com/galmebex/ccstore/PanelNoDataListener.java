/*
 * Receives the no-data signal from ApiRequestTask for a HomeFragment request. Handling an empty
 * reply comes down to the onNoData hook below.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class PanelNoDataListener
    implements ApiRequestTask.OnNoDataListener {

    final HomeFragment fragment;

    PanelNoDataListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoData() {
        // The no-data callback only logs and changes nothing on screen.
        Log.d("HomeFragment", "取不到資料或回傳是 null 要做的事情");
    }
}
