/*
 * Handles notification broadcasts that carry a notification id and a book id as extras. It logs
 * the action it receives. For the "notification_cancelled" action it cancels that notification and
 * clears the id's entry in the application's notificationBuilders for that book. Any exception,
 * including missing extras or a null action, is caught and printed, and the broadcast is then
 * ignored.
 */
package com.galmebex.ccstore.myutil;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.galmebex.ccstore.MyGlobalValue;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    static String TAG= "NotificationBroadcastReceiver";

    private MyGlobalValue globalValue;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // 傳遞進來的ID，即表示上一個Notification的唯一識別值
            int notificationId= intent.getExtras().getInt("notificationId");
            Log.d("20180417","20180417 notificationId : "+notificationId);

            // getInt yields 0 when the key is absent, so a missing bookId is read as book 0.
            int bookId = intent.getExtras().getInt("bookId");
            Log.d("20180417","20180417 bookId : "+bookId);

            // 取得ACTION，即是對方傳遞過來的值
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                Log.d("20180417","20180417 完成");
            }else if(action.equals("notification_cancelled")){
                Log.d("20180417","20180417 移除");
            }else {
                Log.d("20180417","20180417 ...");
            }

            Log.i(TAG, "传递过来的Notification的ID是:" + notificationId);
            Log.i(TAG, "当前收到的Action:" + action);

            if (action.equals("notification_cancelled")) {
                // The application context is cast to the app's MyGlobalValue to reach its shared
                // builder map; a different type throws and is caught.
                globalValue = (MyGlobalValue) FacebookSdk.getApplicationContext();
                NotificationManagerCompat.from(context).cancel(notificationId);
                // Maps this notification id to null under the book's entry. This runs after the
                // system notification has already been cancelled.
                globalValue.notificationBuilders.get(bookId).put(notificationId, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
