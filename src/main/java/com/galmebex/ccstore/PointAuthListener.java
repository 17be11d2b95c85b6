/*
 * Joins the request side and the reply side of one chapter purchase. ApiRequestTask reads the
 * names and values from it before sending, then passes the body to onResponse.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Pays one chapter with points: posts BuyChapterParams (account, book id, chapter id) to
 * PointAuth and hands the reply to BuyChapterCallback.
 */
final class PointAuthListener implements ApiRequestTask.ResponseListener, ApiRequestTask.ParamsProvider {
    private final NovelChapterFragment fragment;
    private final int position;
    private final BuyChapterParams params;

    PointAuthListener(NovelChapterFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
        // Built once in the constructor, so both getters delegate to the same BuyChapterParams for
        // this position.
        this.params = new BuyChapterParams(fragment, position);
    }

    @Override
    public String[] getParamNames() {
        return params.getParamNames();
    }

    @Override
    public String[] getParamValues() {
        return params.getParamValues();
    }

    @Override
    public void onResponse(String content) {
        // A new BuyChapterCallback is made for each reply, with the same fragment and position.
        new BuyChapterCallback(fragment, position).onResponse(content);
    }
}
