/*
 * Supplies the account request's query parameters as two parallel arrays, where the name at each
 * index pairs with the value at the same index.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AccountParamsProvider implements ApiRequestTask.ParamsProvider {
    final MainActivity activity;

    AccountParamsProvider(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final String[] getParamNames() {
        return new String[] {"account"};
    }

    @Override
    public final String[] getParamValues() {
        // Read on every call, so the value is whatever account globalValue holds at that moment.
        return new String[] {activity.globalValue.account};
    }
}
