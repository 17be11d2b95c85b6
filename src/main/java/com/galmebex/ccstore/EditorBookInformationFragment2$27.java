package com.galmebex.ccstore;

import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class EditorBookInformationFragment2$27 implements RadioGroup.OnCheckedChangeListener {
    final EditorBookInformationFragment2 editorFragment;
    final String[] selectedText;

    EditorBookInformationFragment2$27(final EditorBookInformationFragment2 self, final String[] paramString) {
        editorFragment = self;
        selectedText = paramString;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton btn = (RadioButton) group.getChildAt(i);
            if (btn.getId() == checkedId) {
                Log.e("selected RadioButton->", btn.getText().toString());
                // The one-element array lets this listener record the chosen label for any holder
                // of the same array. If no child matches checkedId, the array is left unchanged.
                this.selectedText[0] = btn.getText().toString();
            }
        }
    }
}
