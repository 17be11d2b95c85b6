/*
 * Supplies the two request parameters appid and store, paired with their values by array index:
 * this app's package name as appid and a fixed "google" store value.
 */
package com.galmebex.ccstore;

import android.content.Context;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AppIdRequestParams implements ApiRequestTask.ParamsProvider {
    final ListAdapter adapter;
    final Context context;

    AppIdRequestParams(ListAdapter listAdapter, Context context) {
        adapter = listAdapter;
        this.context = context;
    }

    @Override
    public final String[] getParamNames() {
        return new String[]{"appid", "store"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{"" + context.getPackageName(), "google"};
    }
}
