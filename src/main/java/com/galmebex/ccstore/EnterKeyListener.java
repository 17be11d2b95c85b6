/*
 * Consumes hardware Enter key events from the category name field by returning true, so they go no
 * further. Other editor actions return false and pass through.
 */
package com.galmebex.ccstore;

import android.view.KeyEvent;
import android.widget.TextView;

final class EnterKeyListener implements TextView.OnEditorActionListener {
    final EditCategoryAdapter adapter;
    EnterKeyListener(final EditCategoryAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

            return true;
        }
        return false;
    }
}
