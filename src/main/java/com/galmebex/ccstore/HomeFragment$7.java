package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Uses action "select_publish" with the account captured at construction, unlike the "select"
 * providers.
 */
final class HomeFragment$7 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String account;

	HomeFragment$7(HomeFragment fragment, String account)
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
		String[] strs = {account, "select_publish"};
		return strs;
	}
}
