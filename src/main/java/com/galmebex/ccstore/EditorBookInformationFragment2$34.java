package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

class EditorBookInformationFragment2$34 implements ApiRequestTask.ParamsProvider {
    final EditorBookInformationFragment2 editorFragment;

    EditorBookInformationFragment2$34(final EditorBookInformationFragment2 self)  {
        editorFragment = self;
    }

    @Override
    public String[] getParamNames() {
        // Names and values pair by position. Keep both arrays in the same order.
        return new String[]{"account", "project_uid"};
    }

    @Override
    public String[] getParamValues() {
        // projectUid is turned into a string through concatenation.
        return new String[]{editorFragment.appState.account, "" + editorFragment.appState.projectUid};
    }
}
