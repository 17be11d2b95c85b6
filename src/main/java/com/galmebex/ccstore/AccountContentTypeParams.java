/*
 * Supplies the account and contenttype parameters for an ApiRequestTask, reading the account from
 * the activity's shared global value each time the values are requested.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AccountContentTypeParams implements ApiRequestTask.ParamsProvider {

    public final String[] getParamNames() {
        return (new String[] {
            "account", "contenttype"
        });
    }

    public final String[] getParamValues() {
        // Concatenating with an empty string turns a null account or content type into the text
        // "null" rather than a null element.
        return (new String[] {
            "" + activity.globalValue.account, "" + contentType
        });
    }

    AccountContentTypeParams(MainActivity activity, String contentType) {
        this.activity = activity;
        this.contentType = contentType;
    }

    final MainActivity activity;
    final String contentType;
}
