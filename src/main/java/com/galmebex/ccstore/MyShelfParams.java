/*
 * Supplies the two parameters of the shelf request, as names and values paired by index: the
 * account from the fragment's globals, and the content type read from the cached book detail JSON.
 */
package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;

final class MyShelfParams implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;

	MyShelfParams(HomeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final String[] getParamNames()
	{ 
		// The order must match getParamValues: index 0 is the account and index 1 is the content
		// type.
		String[] strs = {"account", "contenttype"};
		return strs;
	}

	@Override
    public final String[] getParamValues()
	{ 
		// When bookDetailJson has no "contenttype", this returns null instead of an array.
		try {
			// Appending "" turns a null userAccount into the text "null".
			String[] strs = {fragment.globals.account + "", fragment.globals.bookDetailJson.getString("contenttype") + ""};
			return strs;
		} catch (JSONException e) {
			e.printStackTrace ();
			return null;
		}
	}
}
