package com.pelrivik.reminder.view.custom;

import android.animation.Animator;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.list.AlarmListAdapter;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.model.Common.TodoData;
import com.pelrivik.reminder.view.activity.MainActivity;

public class AlarmView extends Service {
    public static final String TAG = "AlarmView";

    private WindowManager windowManager;
    View alarmView;
    RelativeLayout layoutAlarm;
    TextView textTitleHeader;
    TextView textTitleMessage;
    TextView textTitleTail;
    RecyclerView listTodo;
    View clickTodo;

    AlarmListAdapter alarmListAdapter;
    private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;

    Handler mHandler;
    Vibrator vibrator;

    /**
     * Posted on mHandler from initValues and removed once the fade-in finishes, so the fade-in
     * runs at most once per pending post.
     */
    Runnable startTimerTask = new Runnable() {
        @Override
        public void run() {
            startFadeIn();
        }
    };
    /**
     * Auto-dismiss: posted 3000 ms after the fade-in ends. Running it starts the fade-out, which
     * ends in stopSelf.
     */
    Runnable stopTimerTask = new Runnable() {
        @Override
        public void run() {
            stopService();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it only runs through startService-style
        // starts.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UtilManager.ELog(TAG, "onCreate");

        // The previous default handler is kept so UncaughtExceptionHandlerApplication can pass the
        // crash on after stopping the service. Without that, the process's normal crash handling
        // would be skipped. onDestroy puts it back.
        mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerApplication());

        // initView must run first, because setBtnClickListener and initValues use the views,
        // adapter and windowManager it assigns.
        initView();
        setBtnClickListener();
        initValues();
    }

    public void initView() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        alarmView = inflater.inflate(R.layout.view_alarm, null);
        alarmView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout pass of the overlay. Any rotation other than ROTATION_0
                // stops the service, and onDestroy then removes the window.
                int rotation = windowManager.getDefaultDisplay().getRotation();
                if (rotation != Surface.ROTATION_0) {
                    stopSelf();
                }
            }
        });

        // Full-width, content-high window, anchored top-centre. TYPE_APPLICATION_OVERLAY needs the
        // draw-over-other-apps permission, and FLAG_NOT_FOCUSABLE leaves key input with the app
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        layoutAlarm = alarmView.findViewById(R.id.layoutAlarm);
        textTitleHeader = alarmView.findViewById(R.id.textTitleHeader);
        textTitleMessage = alarmView.findViewById(R.id.textTitleMessage);
        textTitleTail = alarmView.findViewById(R.id.textTitleTail);

        listTodo = alarmView.findViewById(R.id.listTodo);
        clickTodo = alarmView.findViewById(R.id.clickTodo);

        MApp.getMAppContext().setBoldFontToView(textTitleHeader, textTitleMessage, textTitleTail);
        listTodo.setLayoutManager(new LinearLayoutManager(this));
        alarmListAdapter = new AlarmListAdapter(this);
        listTodo.setAdapter(alarmListAdapter);

        try {
            // Fails when the overlay permission is missing or the token is rejected. The service
            // then stops, and the view never gets a parent.
            windowManager.addView(alarmView, params);
        } catch (SecurityException | WindowManager.BadTokenException e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    public int loadTodoData() {
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchTodoIncomplete();

        int totalSize = cursor.getCount();

        final int MAX_VIEW = 5;
        int viewSize = MAX_VIEW;
        if (totalSize <= MAX_VIEW) {
            viewSize = totalSize;
        }

        for (int i = 0; i < viewSize; i++) {
            // The cursor starts before the first row, so the first moveToNext lands on row 0.
            cursor.moveToNext();
            TodoData todoData = new TodoData();
            // Column 0 is read as the id and column 4 as the text; only these two fields are
            // filled.
            todoData.todo_id = cursor.getInt(0);
            todoData.todo_contents = cursor.getString(4);
            alarmListAdapter.addData(todoData);
        }

        cursor.close();

        // Summary row counting the items beyond the shown ones
        if (totalSize > viewSize) {
            TodoData todoData = new TodoData();
            todoData.todo_id = 999;
            todoData.todo_contents = "+" + (totalSize - viewSize);
            alarmListAdapter.addData(todoData);
        }

        alarmListAdapter.notifyDataSetChanged();

        return totalSize;
    }

    public void initValues() {
        int totalSize = loadTodoData();

        String titleMessage = totalSize + getString(R.string.remind_alarm_title_unit);
        textTitleMessage.setText(titleMessage);

        mHandler = new Handler();
        mHandler.removeCallbacks(startTimerTask);
        // Delays the fade-in by 100 ms after the view is added; removeCallbacks first keeps at
        // most one fade-in pending.
        mHandler.postDelayed(startTimerTask, 100);
    }

    private void setBtnClickListener() {
        layoutAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToApp();
            }
        });
        clickTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToApp();
            }
        });
    }

    private void moveToApp() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Cancels the pending 3 s auto-dismiss before fading out here, so a second fade-out is not
        // started from the timer.
        mHandler.removeCallbacks(stopTimerTask);
        stopTimerTask = null;
        stopService();
    }

    private void startFadeIn() {
        // Fades the card from its current alpha to 1 over 300 ms; it is made VISIBLE when the
        // animation starts.
        layoutAlarm.animate().alpha(1.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                layoutAlarm.setVisibility(View.VISIBLE);
                boolean vibrationEnabled = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if (vibrationEnabled) {
                    if (vibrator == null) {
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }
                    // One 200 ms vibration at amplitude 50 on the 1–255 scale, only when the
                    // "vibration" preference is on (it defaults to true).
                    vibrator.vibrate(VibrationEffect.createOneShot(200, 50));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mHandler.removeCallbacks(startTimerTask);
                // Schedules the auto-dismiss only after the fade-in has fully played.
                mHandler.postDelayed(stopTimerTask, 3000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setInterpolator(new AccelerateInterpolator(1.0f)).start();
    }

    private void stopFadeOut() {
        layoutAlarm.animate().alpha(0.0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // stopSelf leads to onDestroy, which detaches the window.
                stopSelf();
                UtilManager.ELog(TAG, "stopSelf()");
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setInterpolator(new AccelerateInterpolator(1.0f)).start();
    }

    private void stopService() {
        stopFadeOut();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed, the system does not restart the service, so a stale alarm is
        // not shown again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilManager.ELog(TAG, "onDestroy()");
        // layoutAlarm and alarmView are always set by initView in onCreate before this can run.
        // The view has a parent only when addView succeeded, so a refused overlay is not removed.
        layoutAlarm.setVisibility(View.GONE);
        if (alarmView != null && alarmView.getParent() != null) {
            windowManager.removeView(alarmView);
        }
        // Puts back the handler saved in onCreate, so the replacement does not outlive the
        // service.
        Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
    }

    class UncaughtExceptionHandlerApplication implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            stopSelf();
            mUncaughtExceptionHandler.uncaughtException(thread, ex);
        }
    }
}
