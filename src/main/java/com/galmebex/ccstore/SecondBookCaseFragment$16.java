package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask.TimeoutCallback;

/**
 * On request timeout, switches the bookcase currently in fragment_layout to offline mode.
 */
final class SecondBookCaseFragment$16 implements TimeoutCallback {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$16(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onTimeout() {
        Log.d("SecondBookCase", "timeout 要做的事情，按確定後要做的事情");
        // The cast throws ClassCastException if another fragment type occupies fragment_layout.
        SecondBookCaseFragment fragment = (SecondBookCaseFragment) bookCase.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
        fragment.switchToOffline();
    }
}
