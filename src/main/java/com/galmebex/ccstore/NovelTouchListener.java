/*
 * Touch listener that never consumes an event: returning false lets the view and its parents
 * handle each touch as they would without a listener.
 */
package com.galmebex.ccstore;

import android.view.MotionEvent;
import android.view.View;

final class NovelTouchListener implements View.OnTouchListener {
    final NovelChapterFragment fragment;

    NovelTouchListener(NovelChapterFragment novelChapterFragment) {
        this.fragment = novelChapterFragment;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
