package com.galmebex.ccstore;

final class NovelImageLoader2 implements Runnable {
    final NovelChapterFragment fragment;
    final int position;

    NovelImageLoader2(NovelChapterFragment novelChapterFragment, int position) {
        this.fragment = novelChapterFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        // Allows webViews2[position] to fetch network images; position must be a valid index into
        // webViews2.
        fragment.webViews2[this.position].getSettings().setBlockNetworkImage(false);
    }
}
