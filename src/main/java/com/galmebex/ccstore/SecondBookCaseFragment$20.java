package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.TimeoutCallback;

/**
 * On timeout, switches this bookcase straight to offline mode without a fragment lookup.
 */
final class SecondBookCaseFragment$20 implements TimeoutCallback {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$20(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onTimeout() {
        Log.d("SecondBookCase", "timeout 要做的事情，按確定後要做的事情");
        bookCase.switchToOffline();
    }
}
