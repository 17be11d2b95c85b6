/*
 * Supplies the parameters for a select query on the logged-in account. Names and values come back
 * as two arrays that pair by index.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends globals.account with action "select". The account is read when the values are
 * requested, not when this is built.
 */
final class MemberDataParams implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;

	MemberDataParams(HomeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final String[] getParamNames()
	{ 
		// Keep this order in step with getParamValues: account first, action second.
		String[] strs = {"account", "action"};
		return strs;
	}

	@Override
    public final String[] getParamValues()
	{ 
		String[] strs = {fragment.globals.account, "select"};
		return strs;
	}
}
