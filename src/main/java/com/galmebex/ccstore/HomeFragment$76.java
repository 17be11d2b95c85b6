package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Same keys as the globals-based "select" provider, but the account is fixed at construction.
 */
final class HomeFragment$76 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String account;

	HomeFragment$76(HomeFragment fragment, String account)
	{
		this.fragment = fragment;
		this.account = account;
	}

	@Override
    public final String[] getKeys()
	{ 
		String[] strs = {"account", "action"};
		return strs;
	}

	@Override
    public final String[] getValues()
	{ 
		String[] strs = {account, "select"};
		return strs;
	}
}
