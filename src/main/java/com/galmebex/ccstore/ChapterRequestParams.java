/*
 * Supplies the form fields for a chapter-content request: the novel id, the chapter id at
 * position, the account and an empty ver. Names and values are parallel arrays that must keep the
 * same order.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterRequestParams implements ApiRequestTask.ParamsProvider {
    final NovelChapterFragment fragment;
    final int position;

    ChapterRequestParams(NovelChapterFragment novelChapterFragment, int position) {
        this.fragment = novelChapterFragment;
        this.position = position;
    }

    @Override // com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider
    public final String[] getParamNames() {
        return new String[]{"id", "chapter_id", "account", "ver"};
    }

    @Override // com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider
    public final String[] getParamValues() {
        // A null or empty login token sends GUEST, matching the account ChapterContentCallback
        // uses for image downloads.
        if (fragment.globalValue.loginToken == null || fragment.globalValue.loginToken.equals("")) {
            return new String[]{fragment.novelId, fragment.chapterIds[position], "GUEST", ""};
        }
        return new String[]{fragment.novelId, fragment.chapterIds[position], fragment.globalValue.account, ""};
    }
}
