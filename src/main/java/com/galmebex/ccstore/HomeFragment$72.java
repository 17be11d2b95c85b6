package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the reply as writerJson. With a writer account it then asks for that writer's advertised
 * books. Without one it clears ratingJson and goes straight to the messages request.
 */
final class HomeFragment$72 implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	final String type;
	final Context context;

	HomeFragment$72(HomeFragment fragment, String type, Context context)
	{
		this.fragment = fragment;
		this.type = type;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			if (response != null) {
				Log.d("HomeFragment", "20180503 content " + type + " : " + response);
				JSONObject obj = new JSONObject(response);
				String status = obj.get("status").toString();
				if (status.equals("200")) {
					Log.d("HomeFragment", "20180503 content : " + response);
					fragment.globals.writerJson = obj;
					Log.d("HomeFragment", "20180425 writer_account : " + fragment.globals.bookDetailJson.get("writer_account").toString());
					// An empty "writer_account" skips the advertise step. A missing key throws, is
					// only printed, and ends the chain.
					if (!fragment.globals.bookDetailJson.get("writer_account").toString().equals(""))
						fragment.callBookAdvirtiseRequest(fragment.getActivity(), fragment.globals.bookDetailJson.get("writer_account").toString());
                    else {
                        fragment.globals.ratingJson = null;
                        // Type "3", the book id and "10" per page. The rating listener makes the
                        // same call after a "200" reply.
                        fragment.callMessagesRequest(context, "3", fragment.globals.bookDetailJson.getString("id") + "", "10");
                    }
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
			e.printStackTrace ();
		} catch (Exception e) {
			e.printStackTrace ();
		}
	}
}
