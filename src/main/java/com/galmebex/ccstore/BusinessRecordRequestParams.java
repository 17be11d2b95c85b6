/*
 * Supplies the parameters for ListAdapter's row 0 record request: the account from globalValue,
 * type "B" and period "-1", each paired with its name by index.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BusinessRecordRequestParams implements ApiRequestTask.ParamsProvider {
    final ListAdapter adapter;

    BusinessRecordRequestParams(ListAdapter listAdapter) {
        adapter = listAdapter;
    }

    @Override
    public final String[] getParamNames() {
        return new String[]{"account", "type", "period"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{adapter.globalValue.account, "B", "-1"};
    }
}
