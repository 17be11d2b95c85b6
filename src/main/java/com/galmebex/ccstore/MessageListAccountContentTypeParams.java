/*
 * Supplies two request parameters for MessageListAdapter, names and values paired by index: the
 * account and the current book's contenttype, both taken from globalValue.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends the user's account and the contenttype of the book stored in bookDetailJson.
 */
final class MessageListAccountContentTypeParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;

    MessageListAccountContentTypeParams(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "contenttype"};
    }

    @Override
    public String[] getParamValues() {
        // Both values are read on each call rather than at construction, so a later change to
        // bookDetailJson reaches the next request.
        try {

            // String concatenation turns a null userAccount into the text "null".
            return new String[]{
                    "" + adapter.globalValue.account,
                    "" + adapter.globalValue.bookDetailJson.getString("contenttype")
            };

        } catch (org.json.JSONException e) {
            e.printStackTrace();
            // Returns null instead of values when bookDetailJson has no contenttype.
            return null;
        }
    }
}
