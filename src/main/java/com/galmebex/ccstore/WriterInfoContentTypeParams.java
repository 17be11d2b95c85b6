/*
 * Supplies the account and the book's content type, both read from adapter.globals each time the
 * request is encoded.
 */
package com.galmebex.ccstore;

import org.json.JSONException;

import com.galmebex.ccstore.net.ApiRequestTask;

final class WriterInfoContentTypeParams implements ApiRequestTask.ParamsProvider {
    final WriterInfoAdapter adapter;

    WriterInfoContentTypeParams(WriterInfoAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "contenttype"};
    }

    @Override
    public String[] getParamValues() {
        try {
            // Needs bookDetailJson to hold contenttype. If it is missing, the exception is printed
            // and null is returned instead of values.
            return new String[]{"" + adapter.globals.account, "" + adapter.globals.bookDetailJson.getString("contenttype")};
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
