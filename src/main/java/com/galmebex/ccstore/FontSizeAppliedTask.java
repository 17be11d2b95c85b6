/*
 * Reads the chosen size from fontSizes at fontSizeIndex and injects a jQuery call that sets the
 * body font size into the neighbouring WebViews.
 */
package com.galmebex.ccstore;

/**
 * Runs shortly after a font size change on the page in view: gives the pages beside it the same
 * size, then clears textStyleChanged.
 */
final class FontSizeAppliedTask implements Runnable {
    final NovelChapterFragment fragment;

    FontSizeAppliedTask(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override
    public final void run() {
        String size = fragment.fontSizes.get(fragment.fontSizeIndex);
        // Stepping by two visits only currentPage - 1 and currentPage + 1; e.g. currentPage 0
        // gives i = -1, which the bound check skips, and then i = 1.
        for (int i = fragment.currentPage - 1; i <= fragment.currentPage + 1; i += 2) {
            // The bound and null checks skip neighbours past either end of the array or not yet
            // created.
            if (i >= 0 && i < fragment.webViews.length && fragment.webViews[i] != null) {
                fragment.webViews[i].loadUrl("javascript:$('body').css('font-size','" + size + "');");
            }
        }
        fragment.textStyleChanged = false;
    }
}
