/*
 * Handles HomeFragment's reply to a messages request. On status "200" it sorts the list into
 * globals.allMessages and globals.messageList by message_type, then opens the author information
 * page for the account captured at construction. A null reply shows the connection toast and hides
 * the loading views; any other status only hides them. Parse errors are printed, and on that path
 * loading is not hidden and the page does not switch.
 */
package com.galmebex.ccstore;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splits the messages list by message_type, then switches to the account page for the captured
 * account.
 */
final class MessageResponseHandler  implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	/**
	 * The author account passed to BookInformationAuthorFragment.newInstance on success.
	 */
	final String account;

	MessageResponseHandler(HomeFragment fragment, String account)
	{
		this.fragment = fragment;
		this.account = account;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			if (response != null) {
				JSONObject json = null;
	            if (response.trim().length() > 0) {
	            	json = new JSONObject(response);
	            } else {
	            	// A blank body counts as an empty "200" list, so the account page still opens
	            	// with no messages.
	            	String tempString = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
	            	json = new JSONObject(tempString);
	            }
				// Compared as text, so a numeric 200 and "200" both match.
				String status = json.get("status").toString();
				if (status.equals("200")) {
					Log.d("HomeFragment", "content : " + response);
					// The list is rebuilt from its text, so the stored arrays hold their own
					// objects rather than those inside json.
					JSONArray messages = new JSONArray(json.getJSONArray("list").toString());
					// Both arrays are reset before filling, so nothing from an earlier reply
					// remains.
					fragment.globals.allMessages = new JSONArray();
					fragment.globals.messageList = new JSONArray();
					// Example: types 1, 3, 5, 2 put the first and last into allMessages and the 3
					// into messageList, and the 5 is dropped.
					for(int i = 0; i < messages.length(); i++) {
						// Types "1" and "2" go to allMessages, "3" and "4" to messageList,
						// and any other type is dropped. A missing message_type throws, which
						// skips the page switch.
						if (messages.getJSONObject(i).getString("message_type").equals("1") || messages.getJSONObject(i).getString("message_type").equals("2"))
							fragment.globals.allMessages.put(messages.getJSONObject(i));
						else if (messages.getJSONObject(i).getString("message_type").equals("3") || messages.getJSONObject(i).getString("message_type").equals("4"))
							fragment.globals.messageList.put(messages.getJSONObject(i));
					}

					FragmentActivity act = fragment.getActivity();
					// The page left is the one returned by globals.getReaderType(), not a fixed
					// HomeFragment type.
					FragmentUtils.FragmentSwitcher.switchPage(act, fragment.globals.getReaderType(), BookInformationAuthorFragment.newInstance(account), BookInformationAuthorFragment.getPageType());
					
				} else {
                    // Hiding both loadingView and the other loading views ends the wait on a
                    // non-200 status.
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
				}
			} else {
				Toast.makeText (fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
                fragment.globals.loadingView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
			}
		} catch (JSONException e) {
			// A failure after the arrays are reset leaves them partly filled and the loading views
			// visible.
			e.printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
