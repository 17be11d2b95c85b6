/*
 * Moves book loading on from the book-info reply: the parsed object becomes the shared book info,
 * and a success status goes on to member data or score loading depending on the login token. A
 * null reply and a JSON error both show the connection toast and clear the loading views, while a
 * non-200 status shows a different toast and clears them too.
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
 * Handles the book-info reply. On status "200" it goes to the authorize request when a non-empty
 * login token exists, otherwise straight to the purchase request for globals.bookId.
 */
final class ChapterResponseHandler implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	final Context context;

	ChapterResponseHandler(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			// A null response is treated as a connection failure and is never parsed.
			if (response != null) {
				JSONObject obj = new JSONObject(response);
                // The reply is stored before the status is checked, so a non-200 reply still
                // replaces the book info.
                fragment.globals.setBookInfo(obj);
				Log.d("HomeFragment", "status : " + obj.get("status").toString());
				String status = obj.get("status").toString();
				if (status.equals("200")) {
                    if (fragment.globals.loginToken != null && !fragment.globals.loginToken.equals("")) {
                        fragment.loadMemberData(context);
                    } else {
                        // The same bookId held in globals is passed on, so it must already be set
                        // when this reply arrives.
                        fragment.loadScore(context, fragment.globals.bookId);
                    }
				} else {
					Toast.makeText (fragment.getActivity(), "找不到這本書", Toast.LENGTH_SHORT).show ();
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
				}
			} else {
				Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
			}
		} catch (JSONException e) {
			e.printStackTrace ();
			Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
			fragment.globals.loadingView.setVisibility(View.GONE);
			fragment.globals.hideLoadingViews();
		} catch (Exception e) {
			// Any other exception is only printed; unlike the JSON case, no toast is shown and the
			// loading views stay visible.
			e.printStackTrace ();
		}
	}
}
