package com.pelrivik.reminder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelrivik.reminder.alarm.AlarmController;
import com.pelrivik.reminder.manager.UtilManager;

/**
 * Registered by ReminderService for PACKAGE_REPLACED. When the replaced package is this app, the
 * alarms that an update clears are scheduled again; other packages are ignored.
 */
public class PackageReceiver extends BroadcastReceiver {

    public static final String TAG = "PackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) return;

        // The data is a package: URI whose scheme-specific part is the package name.
        Uri data = intent.getData();
        String packageName = data != null ? data.getSchemeSpecificPart() : null;
        UtilManager.ELog(TAG, "ACTION_PACKAGE_REPLACED:" + packageName);

        if (context.getPackageName().equals(packageName)) {
            // Same call as the side menu's: the midnight refresh from the coming midnight and the
            // daily reminder at its stored time.
            AlarmController.getInstance(context.getApplicationContext()).startAlarms(false);
        }
    }
}
