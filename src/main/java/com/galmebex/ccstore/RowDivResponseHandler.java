/*
 * Handles the first reply in a chain of HomeFragment section loads. On status "200" it keeps the
 * parsed object as weeklyRecommendData and at once asks for the next section with
 * loadIndexDivList(context, "1", "A"). A null reply or any other status shows a toast and ends the
 * chain there.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class RowDivResponseHandler implements ResponseListener {
    final HomeFragment fragment;

    final Context context;

    RowDivResponseHandler(HomeFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    /**
     * Stores the weekly-recommend response, then loads the serial section. The weekly-hot handlers
     * append rows to this object's "list", so it must hold a list first.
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
                    // The whole object is stored, status included, not only its list.
                    this.fragment.globals.weeklyRecommendData = jsonObject;

                    //取得連載中 data
                    fragment.loadIndexDivList(context, "1", "A");

                } else {
                    Toast.makeText(fragment.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(fragment.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            // Parse errors are printed and the chain stops without a toast.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
