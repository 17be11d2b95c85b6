/*
 * Turns each FCM data message into a system notification. It reads message, newsid, ext1, ext2 and
 * showimage from the payload and puts them as extras on an intent for MainActivity. It then posts
 * a notification whose tap opens that activity. The PushRegistrar is used only for its context,
 * which is this service.
 */
package com.galmebex.ccstore.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.galmebex.ccstore.MainActivity;
import com.galmebex.ccstore.gt.R;

import java.util.Map;

public class PushMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        PushRegistrar pushRegistrar = new PushRegistrar(this);

        // Only the data payload is read, and every value is cast to String. A message without a
        // message key still posts a notification, just with no text.
        Map data = remoteMessage.getData();
        Log.d("20181114", "20181114 onMessageReceived 收到 push");
        for (Object key: data.keySet()) {
            Log.d("20180913", key + "  " + (String) data.get(key));
        }

        String pushMessage = (String) data.get("message");
        // newsid is passed on to MainActivity as the pushId extra.
        String pushId = (String) data.get("newsid");
        String ext1 = (String) data.get("ext1");
        String ext2 = (String) data.get("ext2");
        String showimage = (String) data.get("showimage");
        Log.d("20181114", "20181114 sendNotification 1");

        Intent intent = new Intent(pushRegistrar.context, MainActivity.class);
        // If MainActivity is already in the task, CLEAR_TOP closes the activities above it, so the
        // tap lands on MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("message", pushMessage);
        intent.putExtra("pushId", pushId);
        intent.putExtra("ext1", ext1);
        intent.putExtra("ext2", ext2);
        intent.putExtra("showimage", showimage);
        // The request code 8001 is fixed, so FLAG_UPDATE_CURRENT puts this push's extras into the
        // PendingIntent of an earlier one still shown; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(pushRegistrar.context, 8001, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = pushRegistrar.context.getString(R.string.notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setAutoCancel removes the notification once tapped. The large icon is decoded from
        // resources again for each message.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(pushRegistrar.context, channelId)
                        .setSmallIcon(R.drawable.imgpsh_fullsize)
                        .setLargeIcon(BitmapFactory.decodeResource(pushRegistrar.context.getResources(), R.drawable.app_icon))
                        .setColor(Color.parseColor("#EAA935"))
                        .setContentTitle(pushRegistrar.context.getString(R.string.app_name))
                        .setContentText(pushMessage)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) pushRegistrar.context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // From Android 8.0, a notification needs a channel. The id comes from resources, and
            // the channel name is the app name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists leaves its settings in place apart
                // from the name, so this can run on every message.
                NotificationChannel channel = new NotificationChannel(channelId,
                        pushRegistrar.context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // The fixed id 1001 makes each push replace the previous notification rather than add
            // another.
            notificationManager.notify(1001, notificationBuilder.build());
        }

        Log.d("20181114", "20181114 sendNotification 2");
    }
}
