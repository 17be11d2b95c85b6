package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

class EditorBookInformationFragment2$40 implements ApiRequestTask.ParamsProvider {
    final EditorBookInformationFragment2 editorFragment;

    EditorBookInformationFragment2$40(final EditorBookInformationFragment2 self) {
        editorFragment = self;
    }

    @Override
    public String[] getParamNames() {
        // Three parameters, paired by position with getParamValues.
        return new String[]{"account", "project_uid", "article_uid"};
    }

    @Override
    public String[] getParamValues() {
        // articleUid is already held as a String, so only projectUid needs the string conversion.
        return new String[]{editorFragment.appState.account, "" + editorFragment.appState.projectUid, editorFragment.appState.articleUid};
    }
}
