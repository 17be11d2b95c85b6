/*
 * Builds the two parameters for a score request from MessageListAdapter, with names and values
 * paired by index.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * type is always "2". id is the book id captured when the request was built, not re-read from
 * globalValue.
 */
final class MessageListScoreParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;
    private final String id;

    /**
     * Stores id as given; a null id is sent as null.
     */
    MessageListScoreParams(MessageListAdapter adapter, String id) {
        this.adapter = adapter;
        this.id = id;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{"2", id};
    }
}
