/*
 * Supplies the parameters for a chapter-list request: the novel id, order_by set to chapter, the
 * account and an offline flag of Y.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ChapterListParams implements ApiRequestTask.ParamsProvider {
    private final NovelChapterFragment fragment;

    ChapterListParams(NovelChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public String[] getParamNames() {
        return new String[]{ "id", "order_by", "account", "offline" };
    }

    @Override
    public String[] getParamValues() {
        // With a null account the value array has only three entries, an empty account and no
        // offline value, so it is one shorter than the four names.
        if (fragment.globalValue.account == null) {
            return new String[]{ fragment.novelId, "chapter", "" };
        } else {
            return new String[]{ fragment.novelId, "chapter", fragment.globalValue.account ,"Y" };
        }
    }
}
