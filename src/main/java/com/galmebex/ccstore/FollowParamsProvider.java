/*
 * Supplies the three FollowControl parameters: the account from shared global state, the action
 * code and the book id. Name and value arrays pair up by index, so both orders must change
 * together.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class FollowParamsProvider implements ApiRequestTask.ParamsProvider {
    final MessageFollowManagementBookAdapter adapter;
    final String actionType;
    final String bookId;

    FollowParamsProvider(MessageFollowManagementBookAdapter adapter, String actionType, String bookId) {
        this.adapter = adapter;
        this.actionType = actionType;
        this.bookId = bookId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "type","id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globalValue.account, actionType,bookId};
    }
}
