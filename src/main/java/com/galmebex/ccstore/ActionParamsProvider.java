package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequest;

/**
 * Request parameters for one action on one book. Values line up with keys by index, and a null
 * account id is sent as the text "null".
 */
final class ActionParamsProvider implements ApiRequest.ParamsProvider {

    public final String[] getKeys() {
        return (new String[] {
            "account", "action", "id"
        });
    }

    public final String[] getValues() {
        return (new String[] {
            (new StringBuilder()).append(activity.globals.accountId).toString(), action, bookId
        });
    }

    ActionParamsProvider(MainActivity activity1, String s, String s1) {
        activity = activity1;
        action = s;
        bookId = s1;
    }

    final MainActivity activity;
    final String action;
    final String bookId;
}
