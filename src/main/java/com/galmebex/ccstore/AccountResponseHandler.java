/*
 * Handles an account reply in HomeFragment's load chain and keeps the context from construction
 * for the next request. Any other outcome ends loading, with a connection toast only when no reply
 * arrived.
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
 * On "200" the reply is stored as writerInfo and the chain moves on to the messages request.
 */
final class AccountResponseHandler implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	/**
	 * Handed to loadForum instead of the fragment's current context.
	 */
	final Context context;

	AccountResponseHandler(HomeFragment fragment, Context context)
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
				// toString() makes a numeric 200 and the string "200" compare equal.
				String status = obj.get("status").toString();
				if (status.equals("200")) {
					Log.d("HomeFragment", "20180425 content : " + response);
					fragment.globals.writerInfo = obj;
					Log.d("HomeFragment", "20180724 " + 1);
					// getString throws when bookDetailJson lacks "id". The exception is only
					// printed, and no messages request is sent.
					fragment.loadForum(context, "3", fragment.globals.bookDetailJson.getString("id") + "", "10");
                } else {
                    // A non-200 status ends loading quietly, with no toast.
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
				}
			} else {
				Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
			}
		} catch (JSONException e) {
			// Both catches only print, so the loading views stay as they were.
			e.printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
