/*
 * Supplies the form fields for a chapter-list request: the current book from adapter.globals, a
 * fixed sort key and the account given at construction.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Chapter list ordered by chapter. account is fixed at construction, while bookId is read from
 * globals on each call.
 */
final class WriterInfoChapterListParams implements ApiRequestTask.ParamsProvider {
    final WriterInfoAdapter adapter;
    final String account;

    WriterInfoChapterListParams(WriterInfoAdapter adapter, String account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id", "order_by", "account"};
    }

    @Override
    public String[] getParamValues() {
        // The log checks globals.account, but the value sent is the constructor's account field.
        Log.d("UserInformation_v1_writer_adapter", "" + (adapter.globals.account == null));
        return new String[]{adapter.globals.bookId, "chapter", account};
    }
}
