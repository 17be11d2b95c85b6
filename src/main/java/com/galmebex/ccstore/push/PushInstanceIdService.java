/*
 * Re-registers the device for push whenever the FCM token refreshes. If READ_PHONE_STATE is
 * granted, it sends the token, the URL-encoded maker and model, the serial and the app name
 * through PushRegistrar. It then marks push as set up in SharedPreferences.
 */
package com.galmebex.ccstore.push;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.galmebex.ccstore.gt.R;

import java.net.URLEncoder;

public class PushInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        PushRegistrar pushRegistrar = new PushRegistrar(this);
        String FCMToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("PushInstanceIdService", "20180913 APP Name : " + getString(R.string.app_name));
        Log.d("PushInstanceIdService", "20180913 onTokenRefresh : " + FCMToken);

        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("PushInstanceIdService", "20180913 註冊Push");

                // From API 26, the serial is read with Build.getSerial, which needs the
                // READ_PHONE_STATE permission checked above. Older versions read Build.SERIAL.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    String st1 = URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL, "utf-8");
                    String st2 = Build.getSerial();
                    String st3 = getString(R.string.app_name);
                    pushRegistrar.registerPush(FCMToken, st1, st2, st3);
                } else {
                    String st1 = URLEncoder.encode(Build.MANUFACTURER + "," + Build.MODEL, "utf-8");
                    String st2 = Build.SERIAL;
                    String st3 = getString(R.string.app_name);
                    pushRegistrar.registerPush(FCMToken, st1, st2, st3);
                }

                // The data flag in pushManagerStatus goes from "false" to "true" only once. It is
                // set as soon as the request is queued, before the asynchronous registration
                // finishes.
                SharedPreferences preferences = this.getSharedPreferences("pushManagerStatus", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                String status = preferences.getString("data", "false");
                if (status.equals("false")) {
                    editor.putString("data", "true").commit();
                    editor.commit();
                }
            }
        } catch (Exception ex) {
            // Any exception, such as a SecurityException from getSerial or an encoding failure, is
            // printed and registration is skipped for this refresh.
            ex.printStackTrace();
        }
    }
}
