/*
 * Supplies the request parameters for buying one chapter: the account, the novel id and the id of
 * the chapter at chapterIndex.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class BuyChapterParams implements ApiRequestTask.ParamsProvider {
    private final NovelChapterFragment fragment;
    private final int chapterIndex;

    BuyChapterParams(NovelChapterFragment fragment, int chapterIndex) {
        this.fragment = fragment;
        this.chapterIndex = chapterIndex;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{ "account", "id", "chapter_id" };
    }

    @Override
    public String[] getParamValues() {
        // Values are read from the fragment at call time, not at construction, and match
        // getParamNames position by position. chapterIndex must lie within chapterIds.
        return new String[]{ fragment.globalValue.account, fragment.novelId, fragment.chapterIds[chapterIndex] };
    }
}
