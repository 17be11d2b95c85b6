/*
 * Takes the raw response of one home data request and decides whether the load chain goes on: on
 * status 200 it calls HomeFragment.loadIndexDivGroup with the context saved at construction. Null
 * input, a non-200 status, a parse error or an exception from the next step each end the chain.
 * The first two show a toast and the others only print a stack trace.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the console tab response in globals.consoleTabLayoutData, then loads the editor-recommend
 * section; any other status shows a toast and ends the chain.
 */
final class FlavorDivResponseHandler implements ResponseListener {
    final HomeFragment fragment;

    final Context context;

    FlavorDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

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
                    fragment.globals.consoleTabLayoutData = jsonObject;
                    //取得編輯推薦 data
                    fragment.loadIndexDivGroup(context, "2", "M");
                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null response means no body arrived, so it is shown as a connection problem
                // rather than a server error.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
