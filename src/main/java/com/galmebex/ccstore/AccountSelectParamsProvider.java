/*
 * Supplies request parameters as two parallel arrays: the account given at construction goes under
 * "account", and the fixed value "select" goes under "action".
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class AccountSelectParamsProvider
		implements ApiRequestTask.ParamsProvider {
	final MainActivity activity;
	final String account;

	AccountSelectParamsProvider(final MainActivity activity,
			final String account) {
		this.activity = activity;
		this.account = account;
	}

	@Override
    public final String[] getParamNames() {
		return new String[]{"account", "action"};
	}

	@Override
    public final String[] getParamValues() {
			return new String[]{account, "select"};
	}
}
