/*
 * Supplies the score request parameters: the fixed type "2" and the book id given at construction,
 * in the same order as the names.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListScoreParams implements ApiRequestTask.ParamsProvider
{
    final ChapterListAdapter adapter;
    final String bookId;
    ChapterListScoreParams(ChapterListAdapter adapter, String bookId)
    {
        this.adapter = adapter;
        this.bookId = bookId;
    }

    public final String[] getParamNames()
    {
        return new String[]{"type", "id"};
    }

    public final String[] getParamValues()
    {
        return new String[]{"2", bookId};
    }
}
