/*
 * Supplies the four parameters of a chapter request, reading book id, account and login token from
 * the fragment's shared globals each time values are asked for, so later changes to those globals
 * are sent.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Parameters for a chapter request made with the reader's account.
 */
final class ChapterContentParams implements ApiRequestTask.ParamsProvider {
    private final HomeFragment fragment;
    private final String chapterId;

    ChapterContentParams(HomeFragment fragment, String chapterId) {
        this.fragment = fragment;
        this.chapterId = chapterId;
    }

    @Override
    public String[] getParamNames() {
        // Paired by position with getParamValues; the fourth entry, ver, is always sent as an
        // empty string.
        return new String[]{"id", "chapter_id", "account", "ver"};
    }

    @Override
    public String[] getParamValues() {
        // Only a null token selects "GUEST" here. An empty token still sends globals.account,
        // unlike BookChapterResponseHandler, which also treats empty as guest.
        if (fragment.globals.loginToken != null) {
            return new String[]{fragment.globals.bookId, chapterId, fragment.globals.account, ""};
        }
        return new String[]{fragment.globals.bookId, chapterId, "GUEST", ""};
    }
}
