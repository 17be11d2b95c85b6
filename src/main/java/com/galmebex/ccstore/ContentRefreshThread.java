/*
 * Starts a thread whose only work is to post initChapterArrays back onto the UI thread of the
 * activity held by MyGlobalValue, so the arrays are built there.
 */
package com.galmebex.ccstore;

final class ContentRefreshThread extends Thread {
    final NovelChapterFragment fragment;

    ContentRefreshThread(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        MyGlobalValue.getActivity().runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                NovelChapterFragment.initChapterArrays(fragment);
            }
        });
    }
}
