package com.galmebex.ccstore;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

/**
 * Cancel handler. It only logs the current choice and closes the dialog, leaving the recorded
 * selection unused.
 */
class EditorBookInformationFragment2$28 implements View.OnClickListener {
    final EditorBookInformationFragment2 editorFragment;
    final String[] selectedText;
    final Dialog dialog;

    EditorBookInformationFragment2$28(final EditorBookInformationFragment2 self, final String[] paramString, final Dialog paramDialog) {
        editorFragment = self;
        selectedText = paramString;
        dialog = paramDialog;
    }

    @Override
    public void onClick(View v) {
        Log.e("selected RadioButton->", "取消 " + this.selectedText[0]);
        dialog.dismiss();
    }
}
