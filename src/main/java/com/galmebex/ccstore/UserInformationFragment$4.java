package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class UserInformationFragment$4 implements ApiRequestTask.ParamsProvider {
    final  UserInformationFragment fragment;

    UserInformationFragment$4(UserInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final String[] getParamNames() {
        return (new String[] {
                "account", "type", "period"
        });
    }

    @Override
    public final String[] getParamValues() {
        // Values line up by index with getParamNames: account from globalValue, type "P", and an
        // empty period.
        return (new String[] {
                fragment.globalValue.account, "P", ""
        });
    }
}
