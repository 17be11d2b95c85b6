/*
 * Builds the two-parameter set for a HomeFragment request keyed by type and writer account,
 * holding both values from construction.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Parameters for a writer request with two keys, type and writer_account.
 */
final class MessageParams implements ApiRequestTask.ParamsProvider {
    private final HomeFragment fragment;
    private final String type;
    private final String writerAccount;

    /**
     * Both strings are fixed here, so a later change elsewhere does not reach a request built from
     * this object.
     */
    MessageParams(HomeFragment fragment, String type, String writerAccount) {
        this.fragment = fragment;
        this.type = type;
        this.writerAccount = writerAccount;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "writer_account"};
    }

    @Override
    public String[] getParamValues() {
        // Both values are passed through exactly as given, null included, in the same order as
        // getParamNames().
        return new String[]{type, writerAccount};
    }
}
