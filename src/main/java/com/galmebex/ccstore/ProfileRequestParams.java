/*
 * Supplies the account and a fixed "select" action as parameters for the request UploadAvatarTask
 * sends after its upload, reading the account from the fragment's shared state when asked.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class ProfileRequestParams implements ApiRequestTask.ParamsProvider {
    final ProfileEditFragment fragment;

    ProfileRequestParams(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final String[] getParamNames() {
        return new String[]{"account", "action"};
    }

    @Override
    public final String[] getParamValues() {
        return new String[]{fragment.appState.account, "select"};
    }
}
