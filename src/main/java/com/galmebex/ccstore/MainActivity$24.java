package com.galmebex.ccstore;

import android.util.Log;
import android.widget.Toast;

import com.galmebex.ccstore.net.ApiRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

final class MainActivity$24 implements ApiRequestTask.ResponseListener {
    final MainActivity activity;
    final String contentKey;
    final String key;

    MainActivity$24(MainActivity mainActivity, String contentKey, String key) {
        activity = mainActivity;
        this.contentKey = contentKey;
        this.key = key;
    }

    @Override
    public final void onResponse(String response) {
        try {
            if(response != null) {
                Log.d("MainActivity", "20180503 content " + this.contentKey + " : " + response);
                JSONObject jObject = new JSONObject(response);
                if(jObject.get("status").toString().equals("200")) {
                    Log.d("MainActivity", "20180503 content : " + response);
                    // contentJson is stored before bookJson is read, so it stays set even if
                    // reading writer_account fails.
                    activity.globalValue.contentJson = jObject;
                    // bookJson.get throws JSONException when writer_account is missing. That is
                    // caught below and nothing further runs.
                    Log.d("MainActivity", "20180425 writer_account : " + activity.globalValue.bookJson.get("writer_account").toString());
                    // An empty writer_account skips access$10400 and goes straight to access$11100
                    // with the same key.
                    if(!activity.globalValue.bookJson.get("writer_account").toString().equals("")) {
                        // The activity is passed twice, once as itself and once as the context.
                        MainActivity.access$10400(activity,activity, activity.globalValue.bookJson.get("writer_account").toString(), key);
                    }else{
                        MainActivity.access$11100(activity, key);
                    }

                }
                else {
                    Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(activity, "請確認網路連線狀態", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
