package com.galmebex.ccstore;

import android.content.DialogInterface;
import android.util.Log;

final class HomeFragment$56
    implements android.content.DialogInterface.OnClickListener {

    final HomeFragment this$0;

    HomeFragment$56(HomeFragment homefragment) {
        this$0 = homefragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        Log.d("HomeFragment", "20181227 立即前往消費紀錄頁，領取點數");
        // The positive button opens consume records using the fragment's context at click time.
        HomeFragment.openConsumeRecords(this$0, this$0.getContext());
    }
}
