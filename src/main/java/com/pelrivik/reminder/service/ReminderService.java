package com.pelrivik.reminder.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.alarm.NotificationHelper;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.custom.AlarmView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the screen and package receivers registered. On a local REMIND_START broadcast it runs the
 * reminder after a short delay, and on a local NOTI_RELOAD broadcast it refreshes the foreground
 * notification.
 */
public class ReminderService extends Service {

    public static final String TAG = "ReminderService";
    ScreenReceiver sReceiver;
    PackageReceiver pReceiver;
    /**
     * Registered through LocalBroadcastManager, so they receive only broadcasts sent inside this
     * app process.
     */
    BroadcastReceiver popReceiver;
    BroadcastReceiver reloadReceiver;

    /**
     * Holds at most one pending startTodo run; each managePopup call replaces it with a new
     * executor.
     */
    ScheduledExecutorService service;
    /**
     * Created once by managePopup and reused for later schedules; onDestroy clears it.
     */
    Runnable runnable;

    @Override
    public void onCreate() {
        super.onCreate();

        registerScreenReceiver();
        registerPackageReceiver();
        registerPopReceiver();
        registerReloadReceiver();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Screen and package receivers were registered on this Context and the pop and reload
        // receivers on LocalBroadcastManager, so each is unregistered where it was registered.
        if (sReceiver != null) unregisterReceiver(sReceiver);
        if (pReceiver != null) unregisterReceiver(pReceiver);
        if (popReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(popReceiver);
        if (reloadReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);

        // shutdownNow drops a startTodo that is still waiting out its delay and interrupts one
        // that is running.
        if (service != null) service.shutdownNow();
        runnable = null;
        service = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only in started mode.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Registering again here is harmless, because each register method returns early when its
        // field is already set; after a sticky restart a new instance starts with null fields and
        // registers afresh.
        UtilManager.ELog(TAG, "onStartCommand");
        super.onStartCommand(intent, flags, startId);

        // 시스템이 서비스를 종료하면 START_STICKY로 다시 시작되며, 이때 intent는 null

        registerScreenReceiver();
        registerPackageReceiver();
        registerPopReceiver();
        registerReloadReceiver();

        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // the receivers back.
        return START_STICKY;
    }


    /**
     * Without overlay permission nothing is scheduled. Otherwise the old executor is shut down,
     * which cancels its queued task, and a new one runs startTodo after 200 ms. Several
     * REMIND_START broadcasts within that window therefore yield a single startTodo call.
     * startTodo runs on the executor thread, not the main thread.
     */
    public void managePopup() {

        if (!Settings.canDrawOverlays(this)) return;

        if (service != null) {
            service.shutdownNow();
            service = null;
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    startTodo();
                }
            };
        }

        // A shut-down executor rejects new tasks, so a fresh one is needed for every schedule.
        service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 200, TimeUnit.MILLISECONDS);
    }

    /**
     * Example: if the stored repeat_date holds yesterday's string, it differs from today's, so the
     * pref is overwritten and resetRepeat runs; a second call on the same day finds equal strings
     * and skips the reset.
     */
    public void startTodo() {
        final Date cur_date = new Date(System.currentTimeMillis());
        // Dates are compared as strings, so repeat_date and remind_off_date must hold values in
        // this exact yyyy.MM.dd pattern to match.
        final String toDaydate = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(cur_date);
        String reset_date = MApp.getMAppContext().getDataManager().getPrefString("repeat_date", "");
        if (!toDaydate.contentEquals(reset_date)) {
            // The day is stamped before resetRepeat runs, so a later call on the same day does not
            // reset again.
            MApp.getMAppContext().getDataManager().setPrefString("repeat_date", toDaydate);
            resetRepeat();
        }

        String remind_off_date = MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", "");
        // When remind_off_date is today, nothing is shown for the rest of the day, although the
        // daily repeat reset above has already run.
        if (toDaydate.contentEquals(remind_off_date)) return;

        // An unset remind_flag behaves as REMIND_FIRSTSCREEN; values other than the two checked
        // below show nothing.
        int remind_flag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
        if (remind_flag == Definition.REMIND_FIRSTSCREEN) {
            // 강제 노출
            Intent in = new Intent(this, MainActivity.class);
            // NEW_TASK is required to start an activity from a Service context, and
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new
            // one.
            in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
        } else if (remind_flag == Definition.REMIND_ALARM) {
            // 조건 노출
            int todo_ct = MApp.getMAppContext().getDatabase().numOfTodoForRemind();
            if (todo_ct > 0) {
                Intent in = new Intent(this, AlarmView.class);
                startService(in);
            }
        }
    }

    public void resetRepeat() {
        Cursor cur = MApp.getMAppContext().getDatabase().fetchTodoRepeat();
        int ct = cur.getCount();
        for (int i=0; i<ct; i++) {
            cur.moveToNext();
            int todo_id = cur.getInt(0);
            int state = cur.getInt(1);
            int todo_order = cur.getInt(2);

            // State 9 (deleted) rows take a fresh order from getNextTodoOrder instead of keeping their own.
            if (state == 9) {
                todo_order = MApp.getMAppContext().getDatabase().getNextTodoOrder();
            }

            // Read again for every row, though every row gets the same value.
            int repeat_val = MApp.getMAppContext().getDataManager().getPrefInteger("repeat_setting", 0);
            if (repeat_val == 0) {
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, 0, null, 1, todo_order);
            } else if (repeat_val == 1) {
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, 0, null, -1, todo_order);
            } else {
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, -1, null, 1, todo_order);
            }
        }

        cur.close();
    }

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, so they arrive only
     * while this service holds the registration.
     */
    public void registerScreenReceiver() {
        if (sReceiver == null) {
            sReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(sReceiver, filter);
        }
    }

    public void registerPackageReceiver() {
        if (pReceiver == null) {
            pReceiver = new PackageReceiver();
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
            // PACKAGE_REPLACED carries a package: URI, and the filter matches it only when the
            // package data scheme is declared.
            packageFilter.addDataScheme("package");
            registerReceiver(pReceiver, packageFilter);
        }
    }

    /**
     * Calling startForeground again with the same id replaces the posted foreground notification
     * with freshly built content.
     */
    public void notiUpdate() {
        startForeground(Definition.NOTIFICATION_FOREGROUND, NotificationHelper.getInstance(this).getForegroundNotification());
    }

    public void registerPopReceiver() {

        if (popReceiver == null) {
            popReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("com.pelrivik.reminder.REMIND_START")) {
                        UtilManager.ELog(TAG, "popReceiver : todoStart");
                        managePopup();
                    }
                }
            };

            IntentFilter filter = new IntentFilter("com.pelrivik.reminder.REMIND_START");
            LocalBroadcastManager.getInstance(this).registerReceiver(popReceiver, filter);
        }
    }

    public void registerReloadReceiver() {
        // MainActivity.updateService and AlarmReceiver.updateNoti send NOTI_RELOAD locally to
        // refresh the foreground notification.
        if (reloadReceiver == null) {
            reloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The intent's extras are ignored; any NOTI_RELOAD broadcast simply rebuilds
                    // the notification.
                    notiUpdate();
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("com.pelrivik.reminder.NOTI_RELOAD"));
        }
    }

}
