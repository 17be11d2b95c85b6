package com.galmebex.ccstore;

import android.content.Context;
import android.widget.Toast;

import com.galmebex.ccstore.network.ApiRequest.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

final class HomeFragment$20 implements ResponseListener {
    final /* synthetic */ HomeFragment this$0;

    final /* synthetic */ Context val$context;

    HomeFragment$20(HomeFragment fragment, Context context) {
        this.this$0 = fragment;
        this.val$context = context;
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
                    this.this$0.globals.weeklyRecommendData = jsonObject;

                    //取得連載中 data
                    this$0.loadIndexData_SerialRecommen(val$context, "1", "A");

                } else {
                    Toast.makeText(this$0.getActivity(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this$0.getActivity(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
