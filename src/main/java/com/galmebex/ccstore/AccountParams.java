/*
 * Supplies ApiRequestTask with two index-paired arrays, names then values, built fresh on every
 * call; the fragment reference is stored but not read, so only the account changes the request.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Same keys as the globals-based "select" provider, but the account is fixed at construction.
 */
final class AccountParams implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String account;

	AccountParams(HomeFragment fragment, String account)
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
		String[] strs = {account, "select"};
		return strs;
	}
}
