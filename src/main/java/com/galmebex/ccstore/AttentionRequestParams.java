/*
 * Supplies the four follow-request parameters as parallel arrays matched by index: the caller's
 * account and type, the fragment's writerAccount read when getParamValues is called, and an empty
 * id.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AttentionRequestParams implements ApiRequestTask.ParamsProvider {

    final BookInformationAuthorFragment fragment;
    final String account;
    final String type;

    AttentionRequestParams(BookInformationAuthorFragment fragment, String account, String type) {
        this.fragment = fragment;
        this.account = account;
        this.type = type;
    }

    @Override
    public String[] getParamNames() {
        return new String[] {"account", "type", "writer_account", "id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[] {account, type, fragment.writerAccount, ""};
    }
}
