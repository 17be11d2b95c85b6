/*
 * Supplies a Score request's type and id. Type is always "2", and the id is the book id fixed when
 * the object is built.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ScoreParams implements ApiRequestTask.ParamsProvider {
    final String bookId;

    ScoreParams(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"type", "id"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{"2", bookId};
    }
}
