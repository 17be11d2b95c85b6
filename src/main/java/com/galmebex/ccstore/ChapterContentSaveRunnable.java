/*
 * Keys the lookup by novel, chapter and account, using "GUEST" when the login token is null or
 * empty, so a guest's rows and a member's rows are updated separately.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.db.ChapterItem;

import java.util.List;

/**
 * Writes a chapter's text into its saved ChapterContent row (when the chapter has one).
 */
final class ChapterContentSaveRunnable implements Runnable {
    final NovelChapterFragment fragment;
    final String content;
    final String chapterId;

    ChapterContentSaveRunnable(NovelChapterFragment fragment, String content, String chapterId) {
        this.fragment = fragment;
        this.content = content;
        this.chapterId = chapterId;
    }

    @Override
    public final void run() {
        MyGlobalValue gv = fragment.globalValue;
        String account = (gv.loginToken == null || gv.loginToken.equals("")) ? "GUEST" : gv.account;
        List<ChapterItem> rows = gv.chapterContentDb.findByIds(fragment.novelId, chapterId, account);
        // When several rows match, only the first is updated; when none match, nothing is written.
        if (!rows.isEmpty()) {
            rows.get(0).content = content;
            gv.chapterContentDb.updateContent(rows.get(0));
        }
    }
}
