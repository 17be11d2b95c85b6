package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.gt.R;
import com.galmebex.ccstore.net.ApiRequestTask.OnNoDataListener;

/**
 * Handles an empty or null API result by dropping the bookcase shown in fragment_layout into
 * offline mode.
 */
final class SecondBookCaseFragment$15 implements OnNoDataListener {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$15(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final void onNoData() {
        Log.d("SecondBookCase", "取不到資料或回傳是 null 要做的事情");
        // The cast throws ClassCastException if another fragment type occupies fragment_layout.
        SecondBookCaseFragment fragment = (SecondBookCaseFragment) bookCase.globalValue.fragmentManager.findFragmentById(R.id.fragment_layout);
        fragment.switchToOffline();
    }
}
