package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

final class HomeFragment$78 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;
	final String type;
	final String bookId;
	final String amountPerPage;
    /**
     * Always requests the first page. Only type, bookId and amountPerPage vary between instances.
     */
    final int page = 1;

	HomeFragment$78(HomeFragment fragment, String type, String bookId, String amountPerPage)
	{
		this.fragment = fragment;
		this.type = type;
        this.bookId = bookId;
        this.amountPerPage = amountPerPage;
	}

	@Override
    public final String[] getKeys()
	{ 
		String[] strings = {"type", "writer_account", "id", "amount_per_page", "page"};
		return strings;
	}

	@Override
    public final String[] getValues()
	{
		// writer_account comes from globals.userAccount at request time, not from the constructor.
		String[] strs = {type, fragment.globals.userAccount, bookId, amountPerPage, page + ""};
		return strs;
	}
}
