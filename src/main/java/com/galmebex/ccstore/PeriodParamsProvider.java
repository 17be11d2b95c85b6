package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequest;

/**
 * Request parameters for the current account, with type "P" and an empty period. Keys and values
 * pair up by position.
 */
final class PeriodParamsProvider implements ApiRequest.ParamsProvider {

    public final String[] getKeys() {
        return (new String[] {
            "account", "type", "period"
        });
    }

    public final String[] getValues() {
        return (new String[] {
            activity.globals.accountId, "P", ""
        });
    }

    PeriodParamsProvider(MainActivity activity1) {
        activity = activity1;
    }

    final MainActivity activity;
}
