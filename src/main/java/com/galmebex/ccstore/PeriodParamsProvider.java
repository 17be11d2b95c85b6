/*
 * Supplies account, type and period parameters for an ApiRequestTask, with type fixed to P and
 * period empty; only the account comes from the activity's shared value.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class PeriodParamsProvider implements ApiRequestTask.ParamsProvider {

    public final String[] getParamNames() {
        return (new String[] {
            "account", "type", "period"
        });
    }

    public final String[] getParamValues() {
        // The account is not concatenated with an empty string here, so a null account stays a
        // null element.
        return (new String[] {
            activity.globalValue.account, "P", ""
        });
    }

    PeriodParamsProvider(MainActivity activity) {
        this.activity = activity;
    }

    final MainActivity activity;
}
