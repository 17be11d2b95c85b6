/*
 * Handles the shelf response, which is one step in a chain of loads run through the fragment. It
 * parses the body and, on success, stores the purchase list on the fragment's globals before it
 * starts the next load. On any other status it hides the loading views instead. A null response
 * means no body arrived, so a toast is shown as well.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * On "200" the "list" array is kept as purchaseJsonArray, then the chain moves on to the purchase
 * request for globals.bookId.
 */
final class MyShelfResponseHandler implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	final Context context;

	MyShelfResponseHandler(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			if (response != null) {
				Log.d("HomeFragment", "content : " + response);
				JSONObject obj = new JSONObject(response);
				// get("status").toString() turns a numeric 200 and the string "200" into the same
				// text, so both reach the success branch.
				String status = obj.get("status").toString();
				if (status.equals("200")) {
					// getJSONArray throws when "list" is missing or is not an array. The exception
					// is only printed, and no purchase request follows.
					JSONArray purchases = obj.getJSONArray("list");
					fragment.globals.purchaseJsonArray = purchases;
                    fragment.loadScore(context, fragment.globals.bookId);
				} else {
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
				}
			} else {
				Toast.makeText (fragment.globals.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
