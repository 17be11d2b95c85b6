package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends globals.userAccount with action "select". The account is read when the values are
 * requested, not when this is built.
 */
final class HomeFragment$69 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;

	HomeFragment$69(HomeFragment fragment)
	{
		this.fragment = fragment;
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
		String[] strs = {fragment.globals.userAccount, "select"};
		return strs;
	}
}
