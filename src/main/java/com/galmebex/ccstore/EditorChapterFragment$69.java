package com.galmebex.ccstore;

import java.io.UnsupportedEncodingException;

import com.galmebex.ccstore.net.HttpPostUtils.FormEncoder;
import com.galmebex.ccstore.net.HttpPostUtils.PostBodyProvider;

/**
 * Form body holding the account and project for a media list request.
 */
final class EditorChapterFragment$69 extends PostBodyProvider {

    final EditorChapterFragment fragment;

    EditorChapterFragment$69(EditorChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final String buildBody() {
        String[] keys = {
                "account",
                "project_uid"
        };
        String[] values = {
                this.fragment.globalValue.memberAccount,
                String.valueOf(this.fragment.globalValue.projectUid)
        };
        String data = null;
        try {
            data = FormEncoder.encode(keys, values);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The cookie is set after encoding, and it is set even when data is null.
        PostBodyProvider.setCookie(this.fragment.globalValue.cookie);
        // Returns null if encoding failed.
        return data;
    }
}
