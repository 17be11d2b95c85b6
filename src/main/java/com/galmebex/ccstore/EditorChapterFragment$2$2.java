package com.galmebex.ccstore;

import android.content.DialogInterface;

/**
 * Negative-button handler. The dialog closes by itself, so nothing else happens.
 */
final class EditorChapterFragment$2$2 implements DialogInterface.OnClickListener {

        final EditorChapterFragment$2 parent;

        EditorChapterFragment$2$2(EditorChapterFragment$2 o) {
            this.parent = o;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
        }
    }
