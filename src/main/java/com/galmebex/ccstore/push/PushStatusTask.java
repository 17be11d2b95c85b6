/*
 * Sends one push registration request as an HTTP GET in the background and returns the response
 * body as the task result. The constructor copies the token, package name, device data and tag
 * into fields, and sendRequest joins them into a query string.
 */
package com.galmebex.ccstore.push;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class PushStatusTask extends AsyncTask {

    private String deviceId;
    private String packageName;
    private String registerId;
    private String userData;
    private String tag;
    /**
     * Chooses the register endpoint over the tag-delete one. The only constructor sets it to true.
     */
    private boolean isRegister;

    public PushStatusTask(String packageName, String fcmToken, String userData, String serial, String topic) {

        this.packageName = packageName;
        this.registerId = fcmToken;
        this.userData = userData;
        this.deviceId = serial;
        this.tag = topic;
        this.isRegister = true;

    }

    private final String sendRequest() {
        String urlString;

        Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 0 ");

        // Values go into the query as they are. userData arrives already URL-encoded from the
        // caller, and the other values are not encoded here.
        if (this.isRegister) {
            urlString = "https://push-api.example/admin/snsdata.php?package_name=" + this.packageName + "&register_id=" + this.registerId + "&user_data=" + this.userData + "&token=&tag=" + this.tag + "&deviceid=" + this.deviceId;
        } else {
            urlString = "https://push-api.example/admin/del_tagdata_topic.php?package_name=" + this.packageName + "&deviceid=" + this.deviceId + "&tag=" + this.tag + "&token=";
        }

        Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 1 : " + urlString);

        // A new client with default timeouts is built for each request. execute blocks, which is
        // why this runs from doInBackground.
        OkHttpClient client = new OkHttpClient();
        Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 2 ");
        Request request = new Request.Builder().url(urlString).build();
        Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 3 ");
        okhttp3.Call sendRequestCall = client.newCall(request);
        //回傳內容
        try {
            Response response = sendRequestCall.execute();
            Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 4 ");
            // Only status 200 returns the body. Other codes fall through to null, and so do
            // exceptions.
            if (response.code() == 200) {
                Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 5 ");
                String body = response.body().string();
                return body;
            }
        } catch (Exception e) {
            Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 6 ");
            e.printStackTrace();
            return null;
        }

        return null;
    }

    protected final Object doInBackground(Object[] paramArrayOfObject) {
        return sendRequest();
    }

    @Override
    protected final void onPostExecute(Object paramObject) {
        Log.d( "PushStatusUpdateTask", "20180913 註冊Push Task 7 ");
        // The result is only logged and passed to the superclass, and nothing here acts on it.
        super.onPostExecute((String)paramObject);
    }
}
