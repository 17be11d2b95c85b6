package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

/**
 * Parameters for a media delete request.
 */
final class EditorChapterFragment$63 implements ParamsProvider {

        final EditorChapterFragment fragment;
        final String val$mediaFile;


        EditorChapterFragment$63(EditorChapterFragment fragment, String str) {
            this.fragment = fragment;
            this.val$mediaFile = str;
        }

        @Override
        public final String[] getParamNames() {
            // The names pair with getParamValues by index, so both arrays must keep the same
            // order.
            return new String[]{
                    "account",
                    "action",
                    "project_uid",
                    "article_uid",
                    "media_uid",
                    "media_file"
            };
        }

        @Override
        public final String[] getParamValues() {
            return new String[]{
                    this.fragment.globalValue.memberAccount,
                    "delete",
                    "" + this.fragment.globalValue.projectUid,
                    "" + this.fragment.globalValue.articleUid,
                    this.val$mediaFile,
                    ""
            };
        }
    }
