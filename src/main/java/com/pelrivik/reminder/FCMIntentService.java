/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local notifications. Each new
 * registration token is saved to app preferences. Each incoming message becomes one notification
 * that opens MainActivity. onMessageReceived reads the title and body from the data map when the
 * message has no notification payload, and from the notification payload otherwise. A missing
 * title falls back to the app name. Every notification is posted under the same ID, so a newer
 * message replaces the one still shown.
 */
package com.pelrivik.reminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.pelrivik.reminder.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMIntentService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.e("FCMIntentService", "FCM:" + token);
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
        MApp.getMAppContext().getDataManager().setPrefString("fcm_value", token);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String body = null;
        String title = null;
        if (remoteMessage.getNotification() == null) {
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
            if (title == null) title = getString(R.string.app_name);
            sendNotification(title, body, true);
        } else {
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
            if (title == null) title = getString(R.string.app_name);
            sendNotification(title, body, false);
        }
    }

    private void sendNotification(String title, String messageBody, boolean intent_flag) {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. CLEAR_TOP with SINGLE_TOP
        // reuses an existing MainActivity at the top of the stack instead of stacking a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 45432, intent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification= null;

        // From Android O the sound and alerts come from the channel named by app_label, so
        // setSound is applied only in the older branch. The vibrate pattern of zero delay and zero
        // length gives no vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, getString(R.string.app_label))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bm)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[]{0,0})
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .build();
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bm)
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setVibrate(new long[]{0,0})
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .build();

        }

        notificationManager.notify(45432, notification);


    }

}
