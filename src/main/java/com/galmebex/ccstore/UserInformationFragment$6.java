package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Request parameters for requestGtService, sent as account and type.
 */
final class UserInformationFragment$6 implements ApiRequestTask.ParamsProvider {
    final UserInformationFragment fragment;
    final String action;

    UserInformationFragment$6(UserInformationFragment fragment, String action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final String[] getParamNames() {
        return (new String[] {
                "account", "type"
        });
    }

    @Override
    public final String[] getParamValues() {
        // type carries the action string unchanged. Values must stay in the same order as
        // getParamNames.
        return (new String[] {
                fragment.globalValue.account, action
        });
    }
}
