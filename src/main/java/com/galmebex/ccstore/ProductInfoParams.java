/*
 * Supplies the single parameter id, read from the global book id each time getParamValues runs.
 * MessageListAdapter sets that id just before the request.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ProductInfoParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;

    ProductInfoParams(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globalValue.bookId};
    }
}
