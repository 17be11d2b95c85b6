/*
 * Gives the article detail request, sent before an edit or status change, its account, project uid
 * and article uid as matching name and value arrays.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Show article params
 */
final class ShowArticleParamsProvider implements ApiRequestTask.ParamsProvider {
    final EditorChapterAdapter adapter;

    ShowArticleParamsProvider(final EditorChapterAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "project_uid",
                "article_uid"};
    }

    @Override
    public String[] getParamValues() {
        // articleUid is read here, so the caller sets it first.
        return new String[]{adapter.globalValue.account, adapter.globalValue.projectUid + "",
                adapter.globalValue.articleUid};
    }
}
