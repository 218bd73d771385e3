/*
 * Receives Firebase Cloud Messaging events: a new token is saved to preferences, and each incoming
 * message becomes a local notification on the FCM channel that opens MainActivity. Title and body
 * come from the notification payload when present, otherwise from the data map keys "title" and
 * "body", and fall back to the app name and a default string when missing.
 */
package com.pelrivik.reminder.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String newToken) {
        Log.e("FCMIntentService", "FCM token refreshed");
        // Marks registration as done and keeps the token in preferences; nothing here sends it
        // elsewhere.
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", true);
        MApp.getMAppContext().getDataManager().setPrefString("fcm_value", newToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = null;
        String body = null;
        // A message without a notification part is data-only, so its text is looked up in the data
        // map.
        if(remoteMessage.getNotification() == null) {
            title = remoteMessage.getData().get("title");
            if(title == null) title = getString(R.string.app_name);
            body = remoteMessage.getData().get("body");
            if(body == null) body = getString(R.string.alarm_default_todo);
        } else {
            title = remoteMessage.getNotification().getTitle();
            if(title == null) title = getString(R.string.app_name);
            body = remoteMessage.getNotification().getBody();
            if(body == null) body = getString(R.string.alarm_default_todo);
        }
        sendNotification(title, body);
    }

    private void sendNotification(String title, String message) {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // The extra marks this launch as coming from an FCM message.
        intent.putExtra("requestCode" , Definition.NOTIFICATION_FCM);

        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT with the fixed request code makes each new message update the
            // extras of the single pending launch intent.
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), Definition.NOTIFICATION_FCM,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper noti = NotificationHelper.getInstance(FCMService.this);
        Notification mNoti = noti.getNotification(pendingIntent, title, message, Definition.NOTIFICATION_FCM, 0);
        // A fixed id means each new message replaces the previous FCM notification instead of
        // stacking.
        noti.getNotiManager().notify(Definition.NOTIFICATION_FCM, mNoti);
    }
}
