package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask.ParamsProvider;

final class SecondBookCaseFragment$22 implements ParamsProvider {
    final SecondBookCaseFragment bookCase;

    SecondBookCaseFragment$22(SecondBookCaseFragment bookCase) {
        this.bookCase = bookCase;
    }

    @Override
    public final String[] getParamNames() {
        // Names pair with getParamValues by index.
        return new String[]{"account", "contenttype"};
    }

    @Override
    public final String[] getParamValues() {
        String accountId;
        // Only a null userToken counts as a guest. Contenttype "2" matches the filter applied to
        // this response.
        if (bookCase.globalValue.loginToken != null) {
            accountId = bookCase.globalValue.account;
            return new String[]{accountId, "2"};
        } else {
            return new String[]{"GUEST", "2"};
        }
    }
}
