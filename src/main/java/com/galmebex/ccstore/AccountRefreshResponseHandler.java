/*
 * Handles a list reply for HomeFragment. On status "200" it puts the reply's list array into
 * globals.allBooks and continues the load chain through loadMessages, passing along the tag
 * captured at construction.
 */
package com.galmebex.ccstore;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A null response or a non-200 status hides the empty and loading views. Exceptions leave them
 * shown.
 */
final class AccountRefreshResponseHandler
    implements ApiRequestTask.ResponseListener {

    /**
     * Read only as the third argument of loadMessages.
     */
    final String tag;
    final HomeFragment fragment;

    AccountRefreshResponseHandler(HomeFragment fragment, String tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onResponse(String response) {
        try {
            if (response == null) {
                // Null means no reply arrived, so a connection toast is shown before loading ends.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                fragment.globals.emptyView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
            } else {
                JSONObject json = new JSONObject(response);
                // A missing status or list key throws JSONException, which is only printed.
                if (json.get("status").toString().equals("200")) {
                    Log.d("HomeFragment", "content : " + response);
                    // Re-parsing the list text gives allBooks its own array, not shared with
                    // the response object.
                    JSONArray books = new JSONArray(json.getJSONArray("list").toString());
                    // An empty list is replaced by the empty "list" array of a fixed literal
                    // response.
                    if (books.length() == 0)
                        books = (new JSONObject("{\"message\":\"200\",\"status\":\"200\",\"list\":[]}")).getJSONArray("list");
                    // Both branches above leave allBooks holding a non-null array, which may be
                    // empty.
                    fragment.globals.allBooks = books;
                    // The category content load uses the fragment's current context, "4" and the
                    // captured tag.
                    fragment.loadMessages(fragment.getContext(), "4", tag);
                    // Returns so the loading views stay up while loadMessages continues the chain.
                    return;
                }
                // Reached only for a status other than "200".
                fragment.globals.emptyView.setVisibility(View.GONE);
                fragment.globals.hideLoadingViews();
                return;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
