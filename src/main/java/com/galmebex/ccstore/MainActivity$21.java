package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class MainActivity$21
        implements ApiRequestTask.ResponseListener {
    final MainActivity activity;
    final String key;
    final Context context;

    MainActivity$21(
            MainActivity mainActivity,
            Context context,
            String str) {
        activity = mainActivity;
        this.context = context;
        key = str;
    }

    @Override
    public final void onResponse(String response) {
        try {
            // A null response is treated as a connection problem and the user is asked to check
            // the network.
            if(response != null) {
                JSONObject jObject = new JSONObject(response);
                // Only status 200 stores the chapter list and continues to access$6300. Any other
                // status only shows a toast.
                if(jObject.get("status").toString().equals("200")) {
                    Log.d("MainActivity", "content : " + response);
                    activity.globalValue.chapterListJson = jObject;
                    MainActivity.access$6300(activity, context, activity.globalValue.bookId, key);
                }
                else {
                    Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Exceptions are only printed. The chain stops and no message is shown.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
