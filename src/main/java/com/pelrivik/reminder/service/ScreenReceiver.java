/*
 * Turns screen events into a local REMIND_START broadcast for ReminderService. With
 * REMIND_FIRSTSCREEN it fires on screen off. With REMIND_ALARM it fires once per screen-off cycle:
 * on screen on when no keyguard is up, or otherwise on user present. is_call_alarm is static, so
 * the once-per-cycle guard holds across receiver instances, and SCREEN_OFF clears it.
 */
package com.pelrivik.reminder.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;

public class ScreenReceiver extends BroadcastReceiver {

    public static final String TAG = "ScreenReceiver";
    Context ctx;
    static boolean is_call_alarm = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        ctx = context;
        int remind_flag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);

        // lockscreen_1 acts as a one-time switch: when set, it clears itself and forces
        // remind_flag to REMIND_FIRSTSCREEN, both in prefs and for this event.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_1", false)) {
            MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_1", false);
            MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
            remind_flag = Definition.REMIND_FIRSTSCREEN;
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            UtilManager.ELog(TAG, "ACTION_SCREEN_OFF");
            is_call_alarm = false;
            if (remind_flag == Definition.REMIND_FIRSTSCREEN) {
                startRemind(context);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            UtilManager.ELog(TAG, "ACTION_SCREEN_ON");
            // Example under REMIND_ALARM: if the screen turns on at the lock screen, this branch
            // skips and USER_PRESENT fires after unlock. If it turns on with no keyguard, this
            // fires and sets is_call_alarm, so the following USER_PRESENT adds nothing.
            if (remind_flag == Definition.REMIND_ALARM && !is_call_alarm) {
                KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                if (!myKM.inKeyguardRestrictedInputMode()) {
                    is_call_alarm = true;
                    startRemind(context);
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            UtilManager.ELog(TAG, "ACTION_USER_PRESENT");
            if (remind_flag == Definition.REMIND_ALARM && !is_call_alarm) {
                is_call_alarm = true;
                startRemind(context);
            }
        }
    }

    public void startRemind(Context context) {
        UtilManager.ELog(TAG, "startRemind");
        Intent intent = new Intent("com.pelrivik.reminder.REMIND_START");
        // A local broadcast stays inside the app process; in this code ReminderService's
        // popReceiver handles it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
