package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

final class SecondBookCaseFragment$39 implements ParamsProvider {
    final String val$account;
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$39(SecondBookCaseFragment bookCase, String account) {
        this.bookCase = bookCase;

        val$account = account;
    }

    @Override
    public final String[] getParamNames() {
        return new String[]{"id", "order_by", "account"};
    }

    @Override
    public final String[] getParamValues() {
        Log.d("SecondBookCase", "" + (bookCase.globalValue.account == null));
        // Account comes from the constructor, not globalValue. bookId is read when the request is
        // built.
        return new String[]{bookCase.globalValue.bookId, "chapter", val$account};
    }
}
