package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends only "id", read from globals.bookId each time values are requested.
 */
final class HomeFragment$80 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;

	HomeFragment$80(HomeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final String[] getKeys()
	{ 
		String[] strings = {"id"};
		return strings;
	}

	@Override
    public final String[] getValues()
	{
		String[] strs = {fragment.globals.bookId};
		return strs;
	}
}
