/*
 * Supplies the same account and period as BusinessRecordRequestParams but with type "S";
 * setEcharts uses it for the second record request. Names and values pair by index.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class SubscriptionRecordRequestParams implements ApiRequestTask.ParamsProvider {
    final ListAdapter adapter;

    SubscriptionRecordRequestParams(ListAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public final String[] getParamNames() {
        return new String[]{"account", "type", "period"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{adapter.globalValue.account, "S", "-1"};
    }
}
