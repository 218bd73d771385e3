/*
 * Service that, on each start, waits 200 milliseconds on a single-thread executor and then opens
 * MainActivity in a fresh task before stopping itself. A newer start cancels any pending run, so
 * only the latest request opens the activity. While the service lives, an uncaught exception on
 * any thread first stops the service. It then goes on to the handler that was in place at
 * onCreate, which onDestroy restores.
 */
package com.pelrivik.reminder.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelrivik.reminder.view.activity.MainActivity;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PopupService extends Service {
    ScheduledExecutorService service;
    Runnable runnable;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // This replaces the default handler for every thread in the process until onDestroy.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Cancels a run still waiting from an earlier start, so two quick starts give one launch.
        if (service != null) {
            service.shutdownNow();
            service = null;
        }

        if (runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    managePopup();
                }
            };
        }

        service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 200, TimeUnit.MILLISECONDS);

        return START_STICKY;
    }

    public void managePopup() {
        Intent inApp = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK removes
        // any activities already in that task.
        inApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(inApp);

        stopSelf();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if(service!=null) {
            service.shutdownNow();
        }
        runnable = null;
        service=null;
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
        super.onDestroy();
    }
    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            stopSelf();
            mUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }
}
