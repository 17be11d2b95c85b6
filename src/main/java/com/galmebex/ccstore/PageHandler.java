/*
 * Handler that acts only on messages whose what is 20180103, calling setupChapterPagers on the
 * fragment on this handler's thread; every other message is ignored.
 */
package com.galmebex.ccstore;

import android.os.Handler;
import android.os.Message;

final class PageHandler extends Handler {
    final NovelChapterFragment fragment;

    PageHandler(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 20180103) {
            NovelChapterFragment.setupChapterPagers(fragment);
        }
    }
}
