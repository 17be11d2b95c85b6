package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends the user's account and the contenttype of the book stored in bookDetailJson.
 */
final class AccountContentTypeParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;

    AccountContentTypeParams(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "contenttype"};
    }

    @Override
    public String[] getParamValues() {
        try {

            // String concatenation turns a null userAccount into the text "null".
            return new String[]{
                    "" + adapter.globalValue.userAccount,
                    "" + adapter.globalValue.bookDetailJson.getString("contenttype")
            };

        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Returns null instead of values when bookDetailJson has no contenttype.
            return null;
        }
    }
}
