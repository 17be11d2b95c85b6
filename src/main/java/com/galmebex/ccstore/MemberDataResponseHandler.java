/*
 * Parses the member data reply and decides whether HomeFragment's startup chain goes on to
 * loadMyShelf or stops with the loading views hidden.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * On "200" the whole reply is stored as contentJson and the chain moves on to the subscribe
 * request. Any other status, or a null reply, hides the loading views and stops.
 */
final class MemberDataResponseHandler  implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	final Context context;

	MemberDataResponseHandler(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			if (response != null) {
				JSONObject obj = new JSONObject(response);
				// get() followed by toString() compares the status as text, so a numeric 200 and
				// the string "200" both match; a missing status key throws JSONException.
				String status = obj.get("status").toString();
				if (status.equals("200")) {
					Log.d("HomeFragment", "content : " + response);
					fragment.globals.contentJson = obj;
					// contentJson is set before loadMyShelf runs, so the stored reply is already
					// in place during that call.
					fragment.loadMyShelf(context);
				} else {
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
				}
			} else {
				Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
			}
		} catch (JSONException e) {
			// Invalid JSON or a missing status lands here and ends the chain the same way as a
			// failed status.
			e.printStackTrace ();
			fragment.globals.loadingView.setVisibility(View.GONE);
			fragment.globals.hideLoadingViews();
		} catch (Exception e) {
			// Any other exception is only printed, and on this path the loading views are not
			// hidden.
			e.printStackTrace ();
		}
	}
}
