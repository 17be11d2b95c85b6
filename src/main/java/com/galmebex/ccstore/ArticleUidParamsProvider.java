/*
 * Gives the open-editor request its account, project uid and article uid as matching name and
 * value arrays.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Article uid params
 */
final class ArticleUidParamsProvider implements ApiRequestTask.ParamsProvider {
    final EditorChapterAdapter adapter;

    ArticleUidParamsProvider(final EditorChapterAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{"account", "project_uid", "article_uid"};
    }

    @Override
    public String[] getParamValues() {
        // Read from globalValue at call time, so articleUid must already be set when the request
        // runs.
        return new String[]{adapter.globalValue.account, adapter.globalValue.projectUid + "",
                adapter.globalValue.articleUid};
    }
}
