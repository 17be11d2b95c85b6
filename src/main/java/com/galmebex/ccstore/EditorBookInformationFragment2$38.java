package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

class EditorBookInformationFragment2$38 implements ApiRequestTask.ParamsProvider {
    final EditorBookInformationFragment2 editorFragment;

    EditorBookInformationFragment2$38(final EditorBookInformationFragment2 self)  {
        editorFragment = self;
    }

    @Override
    public String[] getParamNames() {
        // This is the same account and project_uid pair that the version request sends.
        return new String[]{"account", "project_uid"};
    }

    @Override
    public String[] getParamValues() {
        // Values pair by position with the names above.
        return new String[]{editorFragment.appState.account, "" + editorFragment.appState.projectUid};
    }
}
