/*
 * Supplies account, action and id as ApiRequestTask parameters; names and values are parallel
 * arrays, so each index in one matches the same index in the other.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ActionParamsProvider implements ApiRequestTask.ParamsProvider {

    public final String[] getParamNames() {
        return (new String[] {
            "account", "action", "id"
        });
    }

    public final String[] getParamValues() {
        // Only the account is read at call time, so a later account change is picked up; action
        // and bookId are fixed at construction and passed through as given, null included.
        return (new String[] {
            "" + activity.globalValue.account, action, bookId
        });
    }

    ActionParamsProvider(MainActivity activity, String action, String bookId) {
        this.activity = activity;
        this.action = action;
        this.bookId = bookId;
    }

    final MainActivity activity;
    final String action;
    final String bookId;
}
