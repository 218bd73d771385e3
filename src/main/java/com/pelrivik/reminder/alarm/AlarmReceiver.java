/*
 * Handles the broadcasts scheduled by AlarmController, choosing the work from the int
 * "requestCode" extra. The system code refreshes the home-screen widget and sends an in-process
 * reload broadcast; the daily code reads the remind count from the database and posts a
 * notification that opens MainActivity. Any other code, or an intent without extras, does nothing.
 * Morning or afternoon wording follows the saved alarm hour, not the moment the alarm actually
 * fires.
 */
package com.pelrivik.reminder.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.widget.ReminderWidget;

import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = "AlarmReceiver";

    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        // Without an extras bundle there is no request code, so the broadcast is ignored; if the
        // bundle lacks the key, getInt yields 0.
        if(intent.getExtras() == null) return;
        int requestCode = intent.getExtras().getInt("requestCode");
        UtilManager.ELog(TAG, "onReceive:"+new Date()+", reqCode:"+requestCode);
        Intent mIntent = null;

        switch (requestCode) {
            case Definition.NOTIFICATION_SYSTEM :
                updateWidget(context);
                updateNoti(context);
                break;
            case Definition.NOTIFICATION_DAILY :
                // Opens the database through the application on first use; the count decides both
                // the text and the notification number.
                int numOfTodoForRemind = MApp.getMAppContext().getDatabase().numOfTodoForRemind();
                if(numOfTodoForRemind > 0) {
                    // show
                    mIntent = new Intent(context, MainActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses a MainActivity already in the task instead
                    // of stacking a new copy; NO_USER_ACTION suppresses onUserLeaveHint for the
                    // activity being left.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if(checkTime(context) == true) {
                        // The body is the head string, the count and the tail string joined with
                        // no spaces, so count 3 gives head + "3" + tail; the count is also passed
                        // as the notification number.
                        sendNotification(context, mIntent, context.getString(R.string.alarm_daily_title_morning),
                                context.getString(R.string.alarm_daily_message_morning) + numOfTodoForRemind + context.getString(R.string.alarm_daily_message_morning_tail), Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, numOfTodoForRemind);
                    } else {
                        sendNotification(context, mIntent, context.getString(R.string.alarm_daily_title_afternoon),
                                context.getString(R.string.alarm_daily_message_afternoon) + numOfTodoForRemind + context.getString(R.string.alarm_daily_message_afternoon_tail), Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, numOfTodoForRemind);
                    }
                } else {
                    // go to main
                    mIntent = new Intent(context, MainActivity.class);
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    // With nothing to remind, the app name is the title and the morning title
                    // string becomes the body, with number 0 so no count is set.
                    sendNotification(context, mIntent, context.getString(R.string.app_name),
                            context.getString(R.string.alarm_daily_title_morning), Definition.NOTIFICATION_DAILY, Definition.NOTIFICATION_DAILY, 0);
                }
                break;
        }
    }

    /**
     * Reads the saved alarm time again and takes the hour before the colon: hours 0 to 17 count as
     * morning, 18 to 23 as afternoon, so "20:00" gives 20 and the afternoon strings.
     */
    private boolean checkTime(Context context) {
        String time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", context.getString(R.string.alarm_init_time));
        String strHour = time.split(":")[0];
        int hour = Integer.parseInt(strHour);
        // true: morning, false: afternoon
        return hour < 18;
    }

    /**
     * Same as the seven-argument overload with number 0, so no count is set.
     */
    private void sendNotification(Context context, Intent intent, String title, String message, int id, int channelId) {
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The notification id doubles as the PendingIntent request code, so a later
            // notification with the same id updates the earlier tap intent's extras.
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper noti = NotificationHelper.getInstance(context);
        Notification mNoti = noti.getNotification(pendingIntent, title, message, channelId, 0);
        // Posting with the same id replaces a daily notification still on screen rather than
        // adding another.
        noti.getNotiManager().notify(id, mNoti);
    }

    private void sendNotification(Context context, Intent intent, String title, String message, int id, int channelId, int number) {
        PendingIntent pendingIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationHelper noti = NotificationHelper.getInstance(context);
        Notification mNoti = noti.getNotification(pendingIntent, title, message, channelId, number);
        noti.getNotiManager().notify(id, mNoti);
    }

    public boolean checkNotiPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return ActivityCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get it, and
     * only when notification permission is granted.
     */
    public void updateNoti(Context context) {
        if (checkNotiPermission(context) == false) return;
        UtilManager.ELog(TAG, "updateNoti");
        Intent localIntent = new Intent("com.pelrivik.reminder.NOTI_RELOAD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }

    public void updateWidget(Context context) {
        //send broadcast message
        Intent intentUpdate = new Intent(context, ReminderWidget.class);
        // Explicit broadcast aimed at the ReminderWidget class; its action string must match the
        // one the widget checks.
        intentUpdate.setAction("com.pelrivik.reminder.LIST_REFRESH_LOAD");
        context.sendBroadcast(intentUpdate);
    }
}
