package com.galmebex.ccstore;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;

final class HomeFragment$71 implements ApiRequestTask.ParamsProvider
{
	final HomeFragment fragment;

	HomeFragment$71(HomeFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
    public final String[] getKeys()
	{ 
		String[] strs = {"account", "contenttype"};
		return strs;
	}

	@Override
    public final String[] getValues()
	{ 
		// When bookDetailJson has no "contenttype", this returns null instead of an array.
		try {
			// Appending "" turns a null userAccount into the text "null".
			String[] strs = {fragment.globals.userAccount + "", fragment.globals.bookDetailJson.getString("contenttype") + ""};
			return strs;
		} catch (JSONException e) {
			e.printStackTrace ();
			return null;
		}
	}
}
