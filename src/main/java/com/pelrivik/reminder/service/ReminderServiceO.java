/*
 * Work handler that puts the app into the foreground with a low-key notification and then starts
 * ReminderService. On Android O and later it first makes sure the notification channels exist. It
 * calls startForeground and starts ReminderService only if the service channel can be found;
 * otherwise it clears the channel flag and rebuilds the channels for this piece of work. Before O
 * it posts a minimum-priority notification that opens MainActivity, then enters the foreground and
 * starts ReminderService directly.
 */
package com.pelrivik.reminder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.JobIntentService;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;

public class ReminderServiceO extends JobIntentService {
    public static final int JOB_ID = 1;

    /**
     * All work for this class must be queued under the same JOB_ID, so callers go through this
     * helper rather than choosing an ID themselves.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ReminderServiceO.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
            String title;

            title = getString(R.string.alarm_hide_guide);
            Intent okIntent = new Intent(getApplicationContext(), NotificationBroadcastReceiver.class);
            // Tapping the notification sends a broadcast to NotificationBroadcastReceiver instead
            // of opening an activity. FLAG_UPDATE_CURRENT keeps one PendingIntent for request code
            // 1 and refreshes its extras.
            PendingIntent pending1 = PendingIntent.getBroadcast(getApplicationContext(), 1, okIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder nBuilder = new Notification.Builder(this, getString(R.string.app_label) + "service")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setContentIntent(pending1)
                    .setWhen(0)
                    ;

            NotificationManager notiManager = getSystemService(NotificationManager.class);
            NotificationChannel notificationChannel = notiManager.getNotificationChannel(getString(R.string.app_label) + "service");
            // The preference flag can say the channels were made while the system has no such
            // channel. Resetting the flag to false lets the next createNotificationChannel call
            // run its body again.
            if(notificationChannel == null){
                UtilManager.ELog("Service", "ChannelID:NULL");
                MApp.getMAppContext().getDataManager().setPrefBoolean("notification_channel_new", false);
                createNotificationChannel();

            }else {
                // Both branches use ID 45433, so either path shows a single foreground
                // notification.
                startForeground(45433, nBuilder.build());
                serviceStart();
            }

        } else {
            String title = getString(R.string.noti_msg);

            Intent intent1 = new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(title)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(0)
                    .build();

            startForeground(45433, notification);
            serviceStart();
        }
    }

    public void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The notification_channel_new flag makes channel creation run once, until something
            // sets it back to false; it is set to true before the channels are built.
            if (!MApp.getMAppContext().getDataManager().getPrefBoolean("notification_channel_new", false)) {
                MApp.getMAppContext().getDataManager().setPrefBoolean("notification_channel_new", true);
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // General channel at default importance with green lights, using the app_label ID
                // that FCMIntentService posts message notifications to.
                NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_label), getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.app_name));
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.GREEN);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{0, 0});
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);

                // Silent channel for the foreground notification, with no lights, vibration, sound
                // or badge, and its importance lowered to minimum before it is registered.
                notificationChannel = new NotificationChannel(getString(R.string.app_label) + "service", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setDescription(getString(R.string.app_name));
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.setShowBadge(false);
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Starts ReminderService through the application context; in both branches of onHandleWork
     * this runs right after startForeground.
     */
    public void serviceStart() {
        Intent intent = new Intent(getApplicationContext(), ReminderService.class);
        getApplicationContext().startService(intent);
    }
}
