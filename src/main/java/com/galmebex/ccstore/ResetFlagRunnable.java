/*
 * Sets the fragment's animating flag back to FALSE on whatever thread runs it.
 */
package com.galmebex.ccstore;

final class ResetFlagRunnable implements Runnable {
    private final NovelChapterFragment fragment;

    ResetFlagRunnable(NovelChapterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.animating = Boolean.FALSE;
    }
}
