/*
 * Toggles the soft keyboard when run: it shows the keyboard if hidden and hides it if shown.
 * EditCategoryAdapter posts it 200 ms after showing the rename dialog.
 */
package com.galmebex.ccstore;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
    final EditCategoryAdapter adapter;
    ShowKeyboardRunnable(final EditCategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // toggle the soft keyboard
        InputMethodManager imm = (InputMethodManager) adapter.activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
