package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

    /**
     * Account and project parameters, identical to the other list request.
     */
    final class EditorChapterFragment$75 implements ParamsProvider {

        final EditorChapterFragment fragment;

        EditorChapterFragment$75(EditorChapterFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final String[] getParamNames() {
            // Each name pairs by index with its value in getParamValues.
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
