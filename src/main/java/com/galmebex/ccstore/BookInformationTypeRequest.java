/*
 * Supplies the account and type parameters for an ApiRequestTask. Both come straight from the
 * constructor and are returned in the same order as their names, so index i of one array pairs
 * with index i of the other.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationTypeRequest implements ApiRequestTask.ParamsProvider {
    BookInformationTypeRequest(final BookInformationFragment fragment,
                                      final String account, final String type){
        this.fragment = fragment;
        this.account = account;
        this.type = type;
    }
    @Override
    public final String[] getParamNames() {
        return new String[] {
                "account",
                "type"
        };
    }

    @Override
    public final String[] getParamValues() {
        return new String[] {
                account,
                type
        };
    }

    final BookInformationFragment fragment;
    final String account;
    final String type;
}
