/*
 * Supplies the two parameters account and type for a request about the fragment's writer, reading
 * writerAccount each time; AttentionResponseListener uses it with type "10".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AuthorRequestParams implements ApiRequestTask.ParamsProvider {

    final BookInformationAuthorFragment fragment;
    final String type;

    AuthorRequestParams(BookInformationAuthorFragment fragment, String type) {
        this.fragment = fragment;
        this.type = type;
    }

    @Override
    public String[] getParamNames() {
        return new String[] {"account", "type"};
    }

    @Override
    public String[] getParamValues() {
        return new String[] {fragment.writerAccount, type};
    }
}
