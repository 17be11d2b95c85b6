/*
 * Ends the fragment's animating state and re-enables paging on pager2 together, so swiping on that
 * pager is allowed again after an animation.
 */
package com.galmebex.ccstore;

final class ResetAnimatingTask implements Runnable {
    final NovelChapterFragment fragment;

    ResetAnimatingTask(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override
    public final void run() {
        fragment.animating = false;
        fragment.pager2.setPagingEnabled(true);
    }
}
