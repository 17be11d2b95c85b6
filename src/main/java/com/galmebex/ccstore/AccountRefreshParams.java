/*
 * Supplies ApiRequestTask with the names account and action and their values, paired by index and
 * rebuilt on every call; the stored fragment is not read, so only the account changes the request.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Uses action "select_publish" with the account captured at construction, unlike the "select"
 * providers.
 */
final class AccountRefreshParams implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String account;

	AccountRefreshParams(HomeFragment fragment, String account)
	{
		this.fragment = fragment;
		this.account = account;
	}

	@Override
    public final String[] getParamNames()
	{ 
		String[] strs = {"account", "action"};
		return strs;
	}

	@Override
    public final String[] getParamValues()
	{ 
		String[] strs = {account, "select_publish"};
		return strs;
	}
}
