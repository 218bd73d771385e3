/*
 * Schedules two repeating AlarmManager broadcasts, both delivered to AlarmReceiver with a
 * "requestCode" extra that tells them apart: a system alarm at midnight and a daily reminder at
 * the time saved in preferences. Each PendingIntent is built from the same receiver class, request
 * code and flags, so a later call with the same code replaces or cancels the alarm already
 * registered. startAlarms sets the system alarm and then reloads the daily one, and
 * reloadDailyAlarm cancels before it reschedules, so a changed time or a disabled reminder takes
 * effect.
 */
package com.pelrivik.reminder.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;

import java.util.Calendar;

public class AlarmController extends ContextWrapper {
    public static final String TAG = "AlarmController";

    /**
     * Lazily created singleton; the context passed by the first caller stays the base for all
     * later calls and later arguments are ignored.
     */
    private static AlarmController aInstance;

    private AlarmController(Context base) {
        super(base);
    }

    public static AlarmController getInstance(Context base) {
        if(aInstance == null) {
            aInstance = new AlarmController(base);
        }
        return aInstance;
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager)getSystemService(ALARM_SERVICE);
    }

    /**
     * Builds today's date at hour:min:00.000 in the default time zone; if that moment has passed,
     * addDay moves it to tomorrow, otherwise -1 is returned. At 21:15, getTimeMills(20, 0, true)
     * gives tomorrow 20:00 and getTimeMills(20, 0, false) gives -1.
     */
    private long getTimeMills(int hour, int min, boolean addDay) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar currentcal = Calendar.getInstance();
        // A target exactly equal to now is not after it, so it stays on today.
        if(currentcal.after(cal)) {
            if(addDay == true) {
                //add day
                cal.add(Calendar.DATE, 1);
            } else {
                return -1;
            }
        }
        UtilManager.ELog(TAG, "getTimeMills:"+currentcal.getTime()+","+cal.getTime());
        return cal.getTimeInMillis();
    }

    private void setDailyAlarm(int hour, int min) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        // The receiver reads this extra to pick the daily branch, and the same code is the request
        // code, so cancelDailyAlarm can build a matching PendingIntent.
        intent.putExtra("requestCode", Definition.NOTIFICATION_DAILY);

        PendingIntent mAlarmSender = null;
        // From Android 12 (S) a PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT
        // replaces the extras of an existing matching intent.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mAlarmSender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        } else {
            mAlarmSender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        long triggerTime = getTimeMills(hour, min, true);
        // getTimeMills returns -1 only when addDay is false, so with true this check passes.
        if(triggerTime != -1) {
            UtilManager.ELog(TAG, "setDailyAlarm - "+ hour + ":" + min + "(" + triggerTime + ")");
            // Repeats every 24 hours from the first trigger, and RTC_WAKEUP wakes the device to
            // deliver it.
            getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, mAlarmSender);
        }
    }

    public void cancelDailyAlarm() {
        UtilManager.ELog(TAG, "cancelDailyAlarm");
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("requestCode", Definition.NOTIFICATION_DAILY);

        PendingIntent mAlarmSender = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mAlarmSender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        } else {
            mAlarmSender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_DAILY, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // cancel matches the alarm by request code and intent target, not by extras.
        if(mAlarmSender != null) {
            getAlarmManager().cancel(mAlarmSender);
        }
    }

    public void startDailyAlarm() {
        UtilManager.ELog(TAG, "startDailyAlarm");
        // The daily reminder is on by default; when it is off nothing is scheduled, and because
        // reloadDailyAlarm cancels first, turning it off removes the alarm.
        boolean isDaily = MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true);
        if(isDaily == true) {
            String time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));
            if(time != null && time.length() > 0) {
                // Expects hour and minute separated by a colon: "08:30" gives 8 and 30 after
                // parseInt.
                String strHour = time.split(":")[0];
                String strMin = time.split(":")[1];
                if(strHour != null && strHour.length() > 0 && strMin != null && strMin.length() > 0) {
                    setDailyAlarm(Integer.parseInt(strHour), Integer.parseInt(strMin));
                }
            }
        }
    }

    /**
     * Returns the start of the next minute: at 14:37:42 it sets minute 38 with seconds and millis
     * 0, giving 14:38:00; at 14:59 minute 60 rolls to 15:00 because Calendar is lenient by
     * default.
     */
    private long getTimeMillsNow() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)+1);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        UtilManager.ELog(TAG, "getTimeMills:"+cal.getTime());
        return cal.getTimeInMillis();
    }

    /**
     * runNow fires the system alarm once at the start of the next minute; otherwise it repeats
     * daily from the next midnight. Both use the NOTIFICATION_SYSTEM request code, so either
     * replaces the other.
     */
    public void setSystemAlarm(boolean runNow) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("requestCode", Definition.NOTIFICATION_SYSTEM);

        PendingIntent mAlarmSender = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mAlarmSender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_SYSTEM, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        } else {
            mAlarmSender = PendingIntent.getBroadcast(this, Definition.NOTIFICATION_SYSTEM, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if(runNow == true) {
            long triggerTime = getTimeMillsNow();
            getAlarmManager().set(AlarmManager.RTC_WAKEUP, triggerTime, mAlarmSender);
        } else {
            // Any time after 00:00:00.000 today is past midnight, so this always yields tomorrow
            // at 00:00.
            long triggerTime = getTimeMills(0, 0, true);
            if (triggerTime != -1) {
                getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, mAlarmSender);
            }
        }
    }

    /**
     * When isFirst is true the system alarm fires once within the next minute instead of repeating
     * from midnight.
     */
    public void startAlarms(boolean isFirst) {
        setSystemAlarm(isFirst);
        reloadDailyAlarm();
    }

    public void reloadDailyAlarm() {
        cancelDailyAlarm();
        startDailyAlarm();
    }
}
