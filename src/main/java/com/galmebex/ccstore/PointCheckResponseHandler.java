/*
 * Handles the reply to a points-record request for HomeFragment. It parses the JSON body, keeps
 * the consumption list in the shared globals and opens the records page, or it reports the failure
 * with a toast. Parse errors are printed and otherwise swallowed, so the user sees nothing when
 * the body is malformed.
 */
package com.galmebex.ccstore;

import android.widget.Toast;

import com.galmebex.ccstore.myutil.FragmentUtils;
import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PointCheckResponseHandler
    implements ApiRequestTask.ResponseListener {

    final HomeFragment fragment;

    PointCheckResponseHandler(HomeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * On "200", stores consumeList and opens the consumer records page; any other status shows a
     * toast.
     */
    @Override
    public void onResponse(String response) {
        String status;
        try {
            // A null reply means nothing came back, so only the network-check toast is shown.
            if (response == null) {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            } else {
                // A body that is not valid JSON throws here and ends in the outer JSONException
                // catch.
                JSONObject json = new JSONObject(response);
                // getString throws when status is missing, and the outer catch only logs it.
                status = json.getString("status");
                // getString turns a numeric status into text, so both 200 and "200" take this
                // branch.
                if (status.equals("200")) {
                    // A missing "list", or a failure during the page switch, is only logged, and
                    // the page stays where it is.
                    try {
                        JSONArray records = json.getJSONArray("list");
                        // consumeList is set before the page switch.
                        fragment.globals.consumeList = records;
                        FragmentUtils.FragmentSwitcher.switchPage(fragment.getActivity(), MyGlobalValue.getReaderType(), ConsumerRecordsFragment.newInstance(), ConsumerRecordsFragment.getPageType());
                        return;
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        return;
                    }
                } else {
                    // Every status other than "200" gets the same generic toast, and consumeList
                    // keeps its old value.
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    return;
                }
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
