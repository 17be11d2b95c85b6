package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequest;

/**
 * Request parameters for account and content type. Appending through StringBuilder sends a null
 * value as the text "null".
 */
final class AccountContentTypeParams implements ApiRequest.ParamsProvider {

    public final String[] getKeys() {
        return (new String[] {
            "account", "contenttype"
        });
    }

    public final String[] getValues() {
        return (new String[] {
            (new StringBuilder()).append(activity.globals.accountId).toString(), (new StringBuilder()).append(contentType).toString()
        });
    }

    AccountContentTypeParams(MainActivity activity1, String s) {
        activity = activity1;
        contentType = s;
    }

    final MainActivity activity;
    final String contentType;
}
