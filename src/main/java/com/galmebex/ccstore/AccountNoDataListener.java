/*
 * Handles the no-data case of the account request by only writing a debug log under the
 * MainActivity tag; no state changes and nothing is shown.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AccountNoDataListener implements ApiRequestTask.OnNoDataListener {
    final MainActivity activity;

    AccountNoDataListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNoData() {
        Log.d("MainActivity", "取不到資料或回傳是 null 要做的事情");
    }
}
