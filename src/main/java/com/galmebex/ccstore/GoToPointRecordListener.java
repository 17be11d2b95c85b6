/*
 * Dialog button listener that writes a debug log line and then asks HomeFragment to load the point
 * record page; it ignores the dialog and the button index.
 */
package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class GoToPointRecordListener
    implements android.content.DialogInterface.OnClickListener {

    final HomeFragment fragment;

    GoToPointRecordListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        Log.d("HomeFragment", "20181227 立即前往消費紀錄頁，領取點數");
        // The positive button opens consume records using the fragment's context at click time.
        fragment.loadPointRecord(fragment.getContext());
    }
}
