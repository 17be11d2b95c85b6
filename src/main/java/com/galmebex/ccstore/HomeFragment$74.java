package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Type is fixed at "2". Id is the book id given at construction.
 */
final class HomeFragment$74 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String bookId;

	HomeFragment$74(HomeFragment fragment, String bookId)
	{
		this.fragment = fragment;
		this.bookId = bookId;
	}

	@Override
    public final String[] getKeys()
	{ 
		String[] strings = {"type", "id"};
		return strings;
	}

	@Override
    public final String[] getValues()
	{
		String[] strs = {"2", bookId};
		return strs;
	}
}
