/*
 * Supplies id (the global book id), order_by=chapter, and the account given at construction for
 * the chapter request. ProductInfoListener passes an empty account for guests.
 */
package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ProductChapterParams implements ApiRequestTask.ParamsProvider {

    private final MessageListAdapter adapter;
    private final String account;

    ProductChapterParams(MessageListAdapter adapter, String account) {
        this.adapter = adapter;
        this.account = account;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"id", "order_by", "account"};
    }

    @Override
    public String[] getParamValues() {
        // Logs only whether the global account is null. The account actually sent is the one
        // passed to the constructor.
        Log.d("BookInformationAuthorDataMessageViewPagerAdapter", (adapter.globalValue.account == null) + "");
        return new String[]{adapter.globalValue.bookId, "chapter", account};
    }
}
