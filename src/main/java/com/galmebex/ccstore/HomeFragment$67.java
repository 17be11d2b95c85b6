package com.galmebex.ccstore;

import android.util.Log;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Keys and values are paired by index, so both arrays must keep the same order and length.
 */
final class HomeFragment$67 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String account;

	HomeFragment$67(HomeFragment fragment, String account)
	{
		this.fragment = fragment;
		this.account = account;
	}

	@Override
    public final String[] getKeys()
	{ 
		String[] strs = {"id", "order_by", "account"};
		return strs;
	}

	@Override
    public final String[] getValues()
	{ 
		Log.d("HomeFragment", (fragment.globals.userAccount == null) + "");
		String[] strs = {fragment.globals.bookId, "chapter", account};
		return strs;
	}
}
