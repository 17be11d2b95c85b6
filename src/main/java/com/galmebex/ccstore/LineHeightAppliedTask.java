/*
 * Uses contentLineHeight as the CSS value and injects a jQuery call only into the WebViews on
 * either side of currentPage.
 */
package com.galmebex.ccstore;

/**
 * Runs shortly after a line height change on the page in view: gives the pages beside it the
 * same line height, then clears textStyleChanged.
 */
final class LineHeightAppliedTask implements Runnable {
    final NovelChapterFragment fragment;

    LineHeightAppliedTask(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override
    public final void run() {
        // Stepping by two visits only currentPage - 1 and currentPage + 1; e.g. on the last index
        // the +1 neighbour fails the length check and only the previous page is updated.
        for (int i = fragment.currentPage - 1; i <= fragment.currentPage + 1; i += 2) {
            if (i >= 0 && i < fragment.webViews.length && fragment.webViews[i] != null) {
                fragment.webViews[i].loadUrl("javascript:$('.content').css('line-height','" + fragment.contentLineHeight + "');");
            }
        }
        fragment.textStyleChanged = false;
    }
}
