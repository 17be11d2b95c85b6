/*
 * One step of the home load chain: it parses the layout response, checks its status and on success
 * hands control to HomeFragment.loadIndexDivBlock with the stored context. The response of that
 * call carries the chain on. A null or non-200 response stops the chain with a toast, and parse
 * errors or exceptions from the next step are printed and swallowed.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class IndexDivResponseHandler implements ResponseListener {
    final HomeFragment fragment;

    final Context context;

    IndexDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Handles the index layout response. Only status "200" stores it in globals.indexLayoutData
     * and starts the featured-topic load, so the home chain stops at the first failed step.
     */
    @Override
    public void onResponse(String response) {
        JSONObject jsonObject = null;
        try {
            if (response != null) {
                jsonObject = new JSONObject(response);//回傳值放入jsonObject物件中
                // get().toString() accepts a numeric or string status, so 200 and "200" both
                // match.
                String statusStr = jsonObject.get("status").toString();

                if (statusStr.equals("200")) {
                    // indexLayoutData is one of the two objects HomeViewFragment requires for its
                    // contenttype 10 page, so it stays null, and that page empty, when this step
                    // fails.
                    this.fragment.globals.indexLayoutData = jsonObject;

                    //取得特色主題 data
                    fragment.loadIndexDivBlock(context, "0", "AN");
                } else {
                    // The status is present but not 200, so the response is dropped without
                    // storing anything.
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null response is reported to the user as a connection problem.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
