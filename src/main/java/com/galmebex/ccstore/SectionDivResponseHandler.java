/*
 * Handles the reply to a home section query: a "200" status while the fragment is enabled marks
 * loading, stores the reply and starts the next section load; every other parsed reply hides the
 * loading view and shows the notice.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.view.View;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only while fragment.enabled is true: it sets loadingFlag, stores subscribeJson and asks for
 * recommendations with "0" and "A".
 */
final class SectionDivResponseHandler implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	final Context context;

	SectionDivResponseHandler(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			// A null response falls through with no view changes.
			if (response != null) {
	            JSONObject obj = new JSONObject(response);
	            // get throws when status is missing, and toString lets a numeric 200 match as well
	            // as a string.
	            String status = obj.get("status").toString();
	            if (status.equals("200") && fragment.enabled) {
                    fragment.globals.loadingFlag = true;
	            	fragment.globals.subscribeJson = obj;
	            	fragment.loadIndexDivSection(context, "0", "A");
	            } else {
                    // Any other status, or enabled being false, re-enables and shows the network notice.
                    fragment.enabled = true;
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.noticeView.setVisibility(View.VISIBLE);
	            }
			} 
		} catch (JSONException e) {
			// Parse errors and other exceptions are only printed, so the loading view stays as it
			// was.
			e.printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
