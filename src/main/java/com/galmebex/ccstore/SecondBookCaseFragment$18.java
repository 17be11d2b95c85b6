package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

final class SecondBookCaseFragment$18 implements ParamsProvider {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$18(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final String[] getParamNames() {
        // Names pair with getParamValues by index.
        return new String[]{"account", "datatype"};
    }

    @Override
    public final String[] getParamValues() {
        String accountId;
        // Only a null userToken counts as a guest. An empty token still sends accountId.
        if (bookCase.globalValue.loginToken != null) {
            accountId = bookCase.globalValue.account;
            return new String[]{accountId, "1"};
        } else {
            return new String[]{"GUEST", "1"};
        }
    }
}
