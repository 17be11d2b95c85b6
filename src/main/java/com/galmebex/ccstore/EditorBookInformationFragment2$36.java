package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

class EditorBookInformationFragment2$36 implements ApiRequestTask.ParamsProvider {
    final EditorBookInformationFragment2 editorFragment;

    EditorBookInformationFragment2$36(final EditorBookInformationFragment2 self)  {
        editorFragment = self;
    }

    @Override
    public String[] getParamNames() {
        // These seven names pair by position with getParamValues. Reordering one array breaks the
        // request.
        return new String[]{"account", "action_type", "title", "content", "isfree", "project_uid", "publishtime"};
    }

    @Override
    public String[] getParamValues() {
        // A new article always gets fixed defaults: a placeholder title, empty content and publish
        // time, and "1" for action_type and isfree.
        String action_type = "1";
        String title = "未命名";
        String content = "";
        String isfree = "1";
        String project_uid = "" + editorFragment.appState.projectUid;
        String publishtime = "";

        return new String[]{editorFragment.appState.account, action_type, title, content, isfree, project_uid, publishtime};
    }
}
