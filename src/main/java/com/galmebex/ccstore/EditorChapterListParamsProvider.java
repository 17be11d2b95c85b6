/*
 * Supplies the account and project uid parameters for a chapter-list request, taken from the
 * adapter's shared global value.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Chapter list params
 */
final class EditorChapterListParamsProvider implements ApiRequestTask.ParamsProvider {
    final EditorChapterAdapter adapter;

    EditorChapterListParamsProvider(final EditorChapterAdapter adapter){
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
        // Values are read when the task asks for them, not at construction; projectUid + "" turns
        // the number into text.
        return new String[]{adapter.globalValue.account, adapter.globalValue.projectUid + ""};
    }
}
