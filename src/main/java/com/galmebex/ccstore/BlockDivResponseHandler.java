/*
 * Receives the section reply for HomeFragment and, on status "200", moves the home-page load chain
 * on with the context given at construction. A failed or missing reply shows a toast and stops the
 * chain, and this class never hides the loading views.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class BlockDivResponseHandler implements ResponseListener {
    final HomeFragment fragment;

    /**
     * Passed to the next load so the chain keeps the context from construction.
     */
    final Context context;

    BlockDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Stores the featured-topic response in globals.featuredTopicData and continues the chain; a
     * non-200 status shows a toast and stops here.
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
                    this.fragment.globals.featuredTopicData = jsonObject;

                    // With Constants.TRUE the weekly-hot load runs, so the weekly-recommend
                    // request in the else branch is never sent.
                    if (Constants.TRUE) {
                        fragment.loadWeeklyHot(context);
                    } else {
                        //取得本週新品 data
                        fragment.loadIndexDivRow(context, "1", "M");
                    }
                } else {
                    // Any status other than "200" ends here with no further request.
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Null means no reply arrived.
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // A missing status key or malformed JSON is only printed, so the chain stops without a
            // toast.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
