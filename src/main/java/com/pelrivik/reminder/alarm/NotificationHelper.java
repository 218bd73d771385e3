/*
 * Builds and registers the app's notifications: it creates the three notification channels, builds
 * notifications for the daily and FCM channels, and builds the foreground notification whose
 * custom view shows the remind count. Channel ids are the app label string joined to a per-channel
 * id string, and the builder methods rebuild the same ids, so each notification lands on the
 * channel createNotiChannel registered. Any channel constant other than foreground or daily is
 * treated as the FCM channel in both switches.
 */
package com.pelrivik.reminder.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;

/**
 * Singleton, as AlarmController is. Unlike AlarmController it keeps the application context of the
 * first caller, so a service that calls first is not held after it ends.
 */
public class NotificationHelper extends ContextWrapper {
    public static final String TAG = "NotificationHelper";

    private static NotificationHelper aInstance;

    /**
     * Public, so code can also create separate instances on any context outside the shared one.
     */
    public NotificationHelper(Context base) {
        super(base);
    }

    public static NotificationHelper getInstance(Context base) {
        if(aInstance == null) {
            aInstance = new NotificationHelper(base.getApplicationContext());
        }
        return aInstance;
    }

    public NotificationManager getNotiManager() {
        return (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void createNotiChannel(int channelId) {
        NotificationChannel channel = null;
        String id;
        switch (channelId) {
            // Foreground channel: low importance, no light, vibration, sound or badge, and hidden
            // on the lock screen.
            case Definition.NOTIFICATION_FOREGROUND :
                id = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
                channel = new NotificationChannel(id, getString(R.string.channel_foreground_title), NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(getString(R.string.channel_foreground_description));
                channel.enableLights(false);
                channel.enableVibration(false);
                // A null sound makes the channel silent; every branch does this, including the
                // high-importance ones.
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);  //Set whether notifications posted to this channel appear on the lockscreen or not
                break;
            // Daily channel: high importance with lights, vibration and a badge, shown in full on
            // the lock screen.
            case Definition.NOTIFICATION_DAILY :
                id = getString(R.string.app_label) + getString(R.string.channel_daily_id);
                channel = new NotificationChannel(id, getString(R.string.channel_daily_title), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.channel_daily_description));
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setShowBadge(true);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //Set whether notifications posted to this channel appear on the lockscreen or not
                break;
            case Definition.NOTIFICATION_FCM :
            // FCM and any unknown constant share one channel, so an unknown value registers the
            // FCM channel again.
            default:
                id = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
                channel = new NotificationChannel(id, getString(R.string.channel_fcm_title), NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(getString(R.string.channel_fcm_description));
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);  //Set whether notifications posted to this channel appear on the lockscreen or not
                break;
        }

        NotificationManager noti = getNotiManager();
        // Re-creating an existing channel id keeps the importance and settings already stored for
        // it, so repeated start-up calls are harmless.
        noti.createNotificationChannel(channel);
    }

    /**
     * channelId picks the style: the daily case adds a count and expandable text, while FCM and
     * unknown values show plain title and text; both dismiss themselves on tap.
     */
    public Notification getNotification(PendingIntent pendingIntent, String title, String message, int channelId, int number) {
        NotificationCompat.Builder builder = null;
        String channel;
        switch (channelId) {
            case Definition.NOTIFICATION_DAILY :
                channel = getString(R.string.app_label) + getString(R.string.channel_daily_id);
                builder = new NotificationCompat.Builder(NotificationHelper.this, channel);
                builder.setSmallIcon(R.drawable.ic_stat_name);
                builder.setColor(getColor(R.color.ic_launcher_background));
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setContentIntent(pendingIntent);
                // A number of 0 or less leaves the count unset.
                if(number > 0) builder.setNumber(number);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
                builder.setAutoCancel(true);
                break;
            case Definition.NOTIFICATION_FCM :
            default:
                channel = getString(R.string.app_label) + getString(R.string.channel_fcm_id);
                builder = new NotificationCompat.Builder(NotificationHelper.this, channel);
                builder.setSmallIcon(R.drawable.ic_stat_name);
                builder.setColor(getColor(R.color.ic_launcher_background));
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);
                break;
        }
        return builder.build();
    }

    /**
     * Uses the foreground channel id; DecoratedCustomViewStyle wraps the custom layout in the
     * system header, and auto-cancel is off so tapping does not dismiss it.
     */
    public Notification getForegroundNotification() {
        String channel = getString(R.string.app_label) + getString(R.string.channel_foreground_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(NotificationHelper.this, channel);
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setColor(getColor(R.color.ic_launcher_background));
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setCustomContentView(setNotificationView());
        builder.setAutoCancel(false);
        return builder.build();
    }

    /**
     * Inflates notification_custom, fills the title from the current remind count and sets the tap
     * intent on the title layout; the database is read each time, so the text is only as fresh as
     * the last rebuild.
     */
    public RemoteViews setNotificationView() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_custom);
        Intent intent = new Intent(NotificationHelper.this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context, and CLEAR_TASK
        // empties any existing task so MainActivity starts as its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(NotificationHelper.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(NotificationHelper.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String message;
        int numOfTodoForRemind = MApp.getMAppContext().getDatabase().numOfTodoForRemind();
        if(numOfTodoForRemind > 0) {
            // Joins the head string, a space, the count with the unit string, a space and the tail
            // string: count 2 gives head + " 2" + unit + " " + tail.
            message = getString(R.string.remind_alarm_title_h)+" " +
                    numOfTodoForRemind + getString(R.string.remind_alarm_title_unit)+" "+ getString(R.string.remind_alarm_title_t);
        } else {
            message = getString(R.string.notification_title);
        }
        UtilManager.ELog(TAG, "message:"+message);

        remoteViews.setTextViewText(R.id.textTitle, message);
        remoteViews.setOnClickPendingIntent(R.id.layoutTitle, pendingIntent);
        return remoteViews;
    }
}
