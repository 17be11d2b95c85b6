package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.OnNoDataListener;

/**
 * On empty data, switches this bookcase straight to offline mode without a fragment lookup.
 */
final class SecondBookCaseFragment$19 implements OnNoDataListener {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$19(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onNoData() {
        Log.d("SecondBookCase", "取不到資料或回傳是 null 要做的事情");
        bookCase.switchToOffline();
    }
}
