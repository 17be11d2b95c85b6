/*
 * Handles the response of a section request. A null response shows a connection toast, and status
 * 200 stores the JSON and rebuilds the home pager and its tabs. Any other status shows an error
 * toast. Parse errors, and any exception thrown while the pager is rebuilt, are printed and
 * swallowed, so the caller never sees a failure.
 */
package com.galmebex.ccstore;

import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class ExtraDivResponseHandler
    implements ApiRequestTask.ResponseListener {

    final HomeFragment fragment;

    ExtraDivResponseHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        String status;
        try {
            if (response == null) {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = new JSONObject(response);
                // get().toString() matches a numeric 200 and the string "200" alike; a missing
                // status key throws JSONException, which is only printed.
                status = json.get("status").toString();
                if (status.equals("200")) {
                    // subscribeInfo is stored before the pager is rebuilt from it.
                    fragment.globals.subscribeInfo = json;
                    // firstLoad is cleared before setup, even if setup throws.
                    if (fragment.globals.firstLoad.booleanValue()) {
                        fragment.globals.firstLoad = false;
                        fragment.setupPager(fragment.viewPager);
                        // Tabs are attached after setupPager, so they follow the pager just built.
                        fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                        // Only the first successful response takes this branch, because it clears
                        // firstLoad; later responses run the same three calls in the else branch.
                        fragment.showLogoutDialog();
                    } else {
                        fragment.setupPager(fragment.viewPager);
                        fragment.tabLayout.setupWithViewPager(fragment.viewPager);
                        fragment.showLogoutDialog();
                    }
                    return;
                }
                // Reached only for a non-200 status, since the success branch returns first;
                // nothing is stored in that case.
                Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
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
