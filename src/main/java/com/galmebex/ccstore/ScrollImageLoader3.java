package com.galmebex.ccstore;

final class ScrollImageLoader3 implements Runnable {
    final NovelChapterFragment fragment;
    final int position;

    ScrollImageLoader3(NovelChapterFragment novelChapterFragment, int position) {
        this.fragment = novelChapterFragment;
        this.position = position;
    }

    @Override
    public final void run() {
        // Allows webViews[position] to fetch network images; position must be a valid index into
        // webViews.
        fragment.webViews[this.position].getSettings().setBlockNetworkImage(false);
    }
}
