package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.network.ApiRequest.OnNoDataListener;

/**
 * No-data callback that only writes a debug log; no toast is shown.
 */
final class HomeFragment$33 implements OnNoDataListener {
    final HomeFragment this$0;

    HomeFragment$33(HomeFragment fragment) {
        this.this$0 = fragment;
    }
    @Override
    public void onNoData() {
        Log.d("HomeFragment", "取不到資料或回傳是 null 要做的事情");
    }
}
