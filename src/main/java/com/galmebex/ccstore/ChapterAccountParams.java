package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Parameters for a chapter request made with the reader's account.
 */
final class ChapterAccountParams implements ApiRequestTask.ParamsProvider {
    private final HomeFragment fragment;
    private final String chapterId;

    ChapterAccountParams(HomeFragment fragment, String chapterId) {
        this.fragment = fragment;
        this.chapterId = chapterId;
    }

    @Override
    public String[] getKeys() {
        return new String[]{"id", "chapter_id", "account", "ver"};
    }

    @Override
    public String[] getValues() {
        // Only a null token selects "GUEST" here. An empty token still sends globals.account,
        // unlike BookLookupResponseHandler, which also treats empty as guest.
        if (fragment.globals.loginToken != null) {
            return new String[]{fragment.globals.bookId, chapterId, fragment.globals.account, ""};
        }
        return new String[]{fragment.globals.bookId, chapterId, "GUEST", ""};
    }
}
