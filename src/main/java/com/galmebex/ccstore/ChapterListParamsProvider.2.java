package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Chapter list params
 */
final class ChapterListParamsProvider implements ApiRequestTask.ParamsProvider {
    final EditorChapterAdapter adapter;

    ChapterListParamsProvider(final EditorChapterAdapter adapter){
        this.adapter = adapter;
    }

    /**
     * Names pair with getParamValues by index.
     */
    @Override
    public String[] getParamNames() {
        return new String[]{"account" , "project_uid"};
    }

    @Override
    public String[] getParamValues() {
        return new String[]{adapter.globalValue.memberAccount, adapter.globalValue.projectId + ""};
    }
}
