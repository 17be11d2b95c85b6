package com.galmebex.ccstore;

final class NovelImageLoader3 implements Runnable {
    final NovelChapterFragment fragment;
    final int position;

    NovelImageLoader3(NovelChapterFragment novelChapterFragment, int position) {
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
