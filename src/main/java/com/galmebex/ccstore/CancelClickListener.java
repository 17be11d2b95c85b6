/*
 * Dismisses the category edit dialog when its cancel view is clicked, so no request is sent and
 * the group list stays as it was.
 */
package com.galmebex.ccstore;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final EditCategoryAdapter adapter;
    final Dialog dialog;
    CancelClickListener(
            final EditCategoryAdapter adapter, final Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
