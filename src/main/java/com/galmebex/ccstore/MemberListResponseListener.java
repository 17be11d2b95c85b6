/*
 * Handles the member-list reply. On status 200 it stores the reply's list array as
 * globalValue.accountList and asks the activity to load the account list; any other status shows a
 * short toast.
 */
package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class MemberListResponseListener implements ApiRequestTask.ResponseListener {
    final MainActivity activity;
    final Context context;

    MemberListResponseListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onResponse(String response) {
        try {
            if (null != response) {
                JSONObject jObjectStringData = new JSONObject(response);
                // Using get(...).toString() makes a numeric 200 and a string "200" compare the
                // same.
                String statusCode = jObjectStringData.get("status").toString();

                // 成功回來
                if (statusCode.equals("200")){

                    Log.d("MainActivity", "content : " + response);
                    Log.d("MainActivity", "cookie present : " + (activity.globalValue.loginToken != null));

                    // A missing list key throws before accountList is replaced, so the old list
                    // stays.
                    JSONArray array = jObjectStringData.getJSONArray("list");
                    activity.globalValue.accountList = array;

                    activity.loadAccountList(context, true);
                } else {
                    Toast.makeText(activity.getApplication(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null reply is shown to the user as a network problem in a toast.
                Toast.makeText(activity.getApplication(), "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
