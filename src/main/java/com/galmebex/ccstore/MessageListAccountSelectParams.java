/*
 * Builds the parameter pair for a select lookup of one account chosen by the caller, with names
 * and values matched by index.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Looks up the given account, which is the book's writer here, with action "select".
 * CurrentAccountParams looks up the logged-in user instead.
 */
final class MessageListAccountSelectParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;
    private final String account;

    MessageListAccountSelectParams(MessageListAdapter adapter, String account) {
        this.adapter = adapter;
        // The account is fixed here and sent unchanged, null included.
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "action"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{account, "select"};
    }
}
