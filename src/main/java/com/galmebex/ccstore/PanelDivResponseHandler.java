/*
 * Receives the panel division response, which is one step in a chain of loads run through the
 * fragment. It parses the body, keeps the whole JSON on the fragment's globals on success and then
 * starts the next load. No path here hides loading views; failures end with a toast or a printed
 * stack trace.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class PanelDivResponseHandler
    implements ApiRequestTask.ResponseListener {

    final Context context;
    final HomeFragment fragment;

    PanelDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResponse(String response) {
        String status;
        try {
            // A null response shows a short toast and stops before planInfo or notices are
            // touched.
            if (response == null) {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject json = new JSONObject(response);
                // get("status").toString() gives the same text for a numeric 200 and the string
                // "200".
                status = json.get("status").toString();
                // Only a "200" status stores planInfo and chains the notice load with "2" and
                // "AN"; any other status shows a toast.
                if (status.equals("200")) {
                    fragment.globals.planInfo = json;
                    fragment.loadIndexDivExtra(context, "2", "AN");
                    return;
                }
                Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        catch (JSONException e) {
            // A body that is not JSON, or that has no "status" key, is only printed and shows no
            // toast.
            e.printStackTrace();
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
