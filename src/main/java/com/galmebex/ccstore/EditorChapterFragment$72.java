package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

/**
 * Account and project parameters for a media list request.
 */
final class EditorChapterFragment$72 implements ParamsProvider {

    final EditorChapterFragment fragment;

    EditorChapterFragment$72(EditorChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final String[] getParamNames() {
        // The names pair with getParamValues by index.
        return new String[]{
                "account",
                "project_uid"
        };
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{
                this.fragment.globalValue.memberAccount,
                "" + this.fragment.globalValue.projectUid
        };
    }
}
