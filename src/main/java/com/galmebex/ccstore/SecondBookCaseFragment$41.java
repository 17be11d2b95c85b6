package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

final class SecondBookCaseFragment$41 implements ParamsProvider {
    final SecondBookCaseFragment bookCase;
    final String val$chapter_id;

    SecondBookCaseFragment$41(SecondBookCaseFragment bookCase, String chapter_id) {
        this.bookCase = bookCase;
        val$chapter_id = chapter_id;
    }

    @Override
    public final String[] getParamNames() {
        // Names pair with getParamValues by index.
        return new String[]{"id", "chapter_id", "account", "ver"};
    }

    @Override
    public final String[] getParamValues() {
        String accountId;
        // Only a null userToken sends "GUEST". ver is always empty, and chapter_id is fixed at
        // construction.
        if (bookCase.globalValue.loginToken != null) {
            accountId = bookCase.globalValue.account;
            return new String[]{bookCase.globalValue.bookId, val$chapter_id, accountId, ""};
        } else {
            return new String[]{bookCase.globalValue.bookId, val$chapter_id, "GUEST", ""};
        }
    }
}
