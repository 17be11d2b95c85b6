package com.galmebex.ccstore;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class MainActivity$19 implements ApiRequestTask.ResponseListener  {
    final MainActivity activity;
    final String key;
    final Context context;

    MainActivity$19(MainActivity mainActivity,Context  _context, String str) {
        activity = mainActivity;
        context = _context;
        key = str;
    }

    @Override
    public final void onResponse(String response) {
        try {
            if(response != null) {
                JSONObject jObject = new JSONObject(response);
                // Book data is stored before the status check, so even a non-200 reply overwrites
                // it.
                activity.globalValue.setBookData(jObject);
                Log.d("MainActivity", "status : " + jObject.get("status").toString());
                // Status is compared as text, so a numeric 200 and the string "200" both pass.
                if(jObject.get("status").toString().equals("200")) {
                    // Chapter content that is already loaded goes to access$11000. A null or empty
                    // value falls back to access$6300 with the book ID.
                    if(activity.globalValue.newChapterContent !=null && !activity.globalValue.newChapterContent.isEmpty()) {
                        MainActivity.access$11000(activity, context, key);
                    }else{
                        MainActivity.access$6300(activity, context, activity.globalValue.bookId, key);
                    }
                }
                else {
                    Toast.makeText(activity, "找不到這本書", Toast.LENGTH_SHORT).show();
                    //如果發生錯誤了。
                    activity.globalValue.progressLayout.setVisibility(View.GONE);
                    // This branch hides the progress view. The null-response branch below does
                    // not.
                    activity.globalValue.handleLoadFailure();
                }
            } else {
                Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
                //如果發生錯誤了。
                activity.globalValue.handleLoadFailure();
            }
        } catch (JSONException e) {
            // Parse errors and other exceptions are only printed. No toast is shown and no failure
            // handling runs.
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
