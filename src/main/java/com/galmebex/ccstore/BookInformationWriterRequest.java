/*
 * Supplies type and writer_account for an ApiRequestTask. Both are fixed at construction and
 * returned in the same order as the names.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BookInformationWriterRequest implements ApiRequestTask.ParamsProvider {
    BookInformationWriterRequest(final BookInformationFragment fragment,
                                        final String type, final String writer_account){
        this.fragment = fragment;
        this.type = type;
        // The writer_account argument is kept in writerAccount and sent back under the name
        // writer_account, second in both arrays.
        this.writerAccount = writer_account;
    }
    @Override
    public final String[] getParamNames() {
        return new String[] {
                "type",
                "writer_account"
        };
    }

    @Override
    public final String[] getParamValues() {
        return new String[] {
                type,
                writerAccount
        };
    }

    final BookInformationFragment fragment;
    final String type;
    final String writerAccount;
}
