package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeFragment$77 implements ApiRequestTask.ResponseListener
{
	final HomeFragment fragment;
	final Context context;

	HomeFragment$77(HomeFragment fragment, Context context)
	{
		this.fragment = fragment;
		this.context = context;
	}

	@Override
    public final void onResponse(String response)
	{
		try {
			if (response != null) {
				JSONObject obj1 = null;
	            // A blank or whitespace-only body is replaced by an empty "200" list, so it counts
	            // as no recommendations rather than a parse failure.
	            if (response.trim().length() > 0) {
	            	obj1 = new JSONObject(response);
	            } else {
	            	String tempString = "{\"message\":\"200\",\"status\":\"200\",\"list\":[]}";
	            	obj1 = new JSONObject(tempString);
	            }
				String status = obj1.get("status").toString();
				if (status.equals("200")) {
					Log.d("HomeFragment", "content : " + response);
					JSONArray jsonarray = obj1.getJSONArray("list");
				    fragment.globals.recommendList = jsonarray;
                    fragment.globals.loadingView.setVisibility(View.GONE);
					// A userAccount of "" is synced as "GUEST". A null userAccount is passed on
					// unchanged, since "".equals(null) is false.
					fragment.globals.syncBookInfo(fragment.globals.bookId, "".equals(fragment.globals.userAccount) ? "GUEST" : fragment.globals.userAccount, fragment.globals.bookDetailJson.get("imgcover").toString(), fragment.globals.getReaderType(), BookInformationFragment.newInstance(), BookInformationFragment.getPageType());
				} else {
                    fragment.globals.loadingView.setVisibility(View.GONE);
                    fragment.globals.hideLoadingViews();
				}
			} else {
				Toast.makeText (context, "請確認網路連線狀態", Toast.LENGTH_SHORT).show ();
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
