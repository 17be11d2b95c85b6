/*
 * Supplies the two parameters of a book-list request: the list type fixed at construction and the
 * reader account, read from shared global state each time values are requested.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookListParamsProvider implements ApiRequestTask.ParamsProvider {
    final MessageFollowManagementBookAdapter adapter;
    final String type;

    BookListParamsProvider(MessageFollowManagementBookAdapter adapter, String type) {
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type","reader_account"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{type, adapter.globalValue.account};
    }
}
