/*
 * Gives ApiRequestTask the one form field of a book lookup for HomeFragment, with a single entry
 * at index 0 in each array.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

/**
 * Sends only "id", read from globals.bookId each time values are requested.
 */
final class ProductDetailParams implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;

	ProductDetailParams(HomeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final String[] getParamNames()
	{ 
		String[] strings = {"id"};
		return strings;
	}

	@Override
    public final String[] getParamValues()
	{
		// bookId goes into the array as it is, and nothing here checks it for null.
		String[] strs = {fragment.globals.bookId};
		return strs;
	}
}
