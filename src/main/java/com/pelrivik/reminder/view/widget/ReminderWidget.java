/*
 * Builds and refreshes a home screen to-do widget. Each instance gets home and add buttons that
 * open MainActivity, a list whose rows come from ReminderRemoteViewsService, and a guide text
 * shown while the database holds no to-dos. Before the list is asked to reload, updateAppWidget
 * runs a once-a-day reset of repeating to-dos, keyed on a date saved in preferences. Tapping a row
 * sends a LIST_ACTION broadcast back here, and onReceive flips that to-do's complete flag and
 * makes every instance reload.
 */
package com.pelrivik.reminder.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ReminderWidget extends AppWidgetProvider {
    public static final String LIST_REFRESH_LOAD = "com.pelrivik.reminder.LIST_REFRESH_LOAD";
    public static final String LIST_ACTION = "com.pelrivik.reminder.LIST_ACTION";
    /**
     * ReminerRemoteViewFactory puts these extra keys on each row and onReceive reads them back, so
     * both sides must use these same constants.
     */
    public static final String LIST_TODO_ID = "com.pelrivik.reminder.LIST_TODO_ID";
    public static final String LIST_TODO_COMPLETE = "com.pelrivik.reminder.LIST_TODO_COMPLETE";
    /**
     * Set as the add button's action, this is the only thing that tells that launch of
     * MainActivity apart from the home button's.
     */
    public static final String ADD_ACTION = "com.pelrivik.memo.ADD_ACTION";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        UtilManager.ELog("ReminderWidget", "updateAppWidget");

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_reminder);

        // Create an Intent to launch MainActivity
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK is needed to start an activity from a widget, and with CLEAR_TASK any existing
        // task is cleared so MainActivity starts fresh.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        int pendingIntentFlagsImmutable = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntentHome = PendingIntent.getActivity(context, 0, intent, pendingIntentFlagsImmutable);
        views.setOnClickPendingIntent(R.id.btnHome, pendingIntentHome);

        Intent intentAdd = new Intent(context, MainActivity.class);
        intentAdd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intentAdd.setAction(ADD_ACTION);
        // Both PendingIntents use request code 0, but Intent matching compares actions, so this
        // one does not match or overwrite the home button's PendingIntent.
        PendingIntent pendingIntentAdd = PendingIntent.getActivity(context, 0, intentAdd, pendingIntentFlagsImmutable);
        views.setOnClickPendingIntent(R.id.btnAdd, pendingIntentAdd);

        // The date is formatted as yyyy.MM.dd and compared with the saved repeat_date. On the
        // first update of a new day, or when none is saved yet, the date is stored and resetRepeat
        // runs, so later updates that day skip the reset.
        Date currentDate = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        String currentDates = sdf.format(currentDate);
        if (!currentDates.contentEquals(MApp.getMAppContext().getDataManager().getPrefString("repeat_date", ""))) {
            MApp.getMAppContext().getDataManager().setPrefString("repeat_date", currentDates);
            // The reset runs before notifyAppWidgetViewDataChanged below, so the list reloads with
            // the reset values.
            resetRepeat();
        }

        Intent intentList = new Intent(context, ReminderRemoteViewsService.class);
        views.setRemoteAdapter(R.id.listTodo, intentList);

        Intent intentClick = new Intent(context, ReminderWidget.class);
        intentClick.setAction(LIST_ACTION);
        PendingIntent listPendingIntent;
        // From Android 12 a PendingIntent must state its mutability, and this template must be
        // mutable so each row's fill-in intent can add the to-do id and complete extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listPendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE);
        } else {
            listPendingIntent = PendingIntent.getBroadcast(context, 0, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        views.setPendingIntentTemplate(R.id.listTodo, listPendingIntent);

        // This makes the host call the factory's onDataSetChanged, which re-reads all to-dos.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listTodo);

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllTodo();
        int nTodoCount = cursor.getCount();
        UtilManager.ELog("ReminderWidget", "updateAppWidget:" + nTodoCount);
        cursor.close();
        // The guide is visible only when fetchAllTodo returns 0 rows; for example, 3 rows hide it.
        if (nTodoCount == 0) {
            views.setViewVisibility(R.id.textGuide, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.textGuide, View.GONE);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The instance ids are looked up here, so callers need not supply them.
     */
    public void updateAllWidget(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ReminderWidget.class));
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Date currentDate = new Date();
        UtilManager.ELog("ReminderWidget", "onUpdate:" + currentDate);
        updateAllWidget(context);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilManager.ELog("ReminderWidget", "onReceive:" + intent.getAction());
        // The null check comes first because the equals calls below would throw on a null action.
        if (intent.getAction() == null) {
            super.onReceive(context, intent);
            return;
        }
        if (intent.getAction().equals(LIST_ACTION)) {
            // Both extras come from the tapped row's fill-in intent. An id of 0, which is also the
            // default when it is absent, or a complete of -1 leaves everything unchanged.
            int nTodoID = intent.getIntExtra(LIST_TODO_ID, 0);
            if (nTodoID != 0) {
                int nComplete = intent.getIntExtra(LIST_TODO_COMPLETE, -1);
                if (nComplete != -1) {
                    int nNewComplte;
                    // The flag toggles: 1 becomes 0, and any other value, such as 0, becomes 1.
                    if (nComplete == 1) {
                        nNewComplte = 0;
                    } else {
                        nNewComplte = 1;
                    }
                    // The tap feedback is a 100 ms pulse at amplitude 50 out of 255, and it is
                    // skipped when the vibration preference, which defaults to on, is off.
                    if (MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true)) {
                        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(VibrationEffect.createOneShot(100, 50));
                    }

                    SimpleDateFormat sdfCompleteDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentDateTime = sdfCompleteDate.format(new Date());
                    UtilManager.ELog("ReminderWidget", "TodoID:" + nTodoID + ", Complete:" + nNewComplte);
                    // The current time is stored as the complete date whether the to-do is being
                    // checked or unchecked.
                    MApp.getMAppContext().getDatabase().updateTodo(nTodoID, -1, -1, null, null, null, nNewComplte, currentDateTime, -1, -1);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ReminderWidget.class));
                    // All instances reload so the tapped row redraws in its new colour.
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.listTodo);
                    Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllTodo();
                    int nTodoCount = cursor.getCount();
                    cursor.close();
                    // Construct the RemoteViews object
                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_reminder);
                    // This path can only show the guide text; it never hides it. The update is
                    // partial, so the buttons and the list set by updateAppWidget stay.
                    if (nTodoCount == 0) {
                        views.setViewVisibility(R.id.textGuide, View.VISIBLE);
                    }
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, views);
                }
            }
        } else if (intent.getAction().equals(LIST_REFRESH_LOAD)) {
            updateAllWidget(context);
        } else if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            updateAllWidget(context);
        }
        // Every actioned broadcast still reaches the base class, which dispatches standard widget
        // broadcasts such as updates to onUpdate.
        super.onReceive(context, intent);
    }

    /**
     * Static so that updateAppWidget can call it during its daily check, this reopens each to-do
     * returned by fetchTodoRepeat.
     */
    public static void resetRepeat() {
        Date currentDate = new Date();
        UtilManager.ELog("ReminderWidget", "resetRepeat:" + currentDate);

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchTodoRepeat();
        int nRepeatCount = cursor.getCount();
        for (int ind = 0; ind < nRepeatCount; ++ind) {
            cursor.moveToNext();
            // Columns are read by position: 0 is the id, 1 the state and 2 the order. A row with
            // state 9 gets a new order from getNextTodoOrder, and the others keep theirs.
            int nTodoID = cursor.getInt(0);
            int nState = cursor.getInt(1);
            int nTodoOrder = cursor.getInt(2);
            if (nState == 9) {
                nTodoOrder = MApp.getMAppContext().getDatabase().getNextTodoOrder();
            }

            // The repeat_setting preference (default 0) is read for each row. With 0, complete is
            // 0 and the ninth argument is 1; with 1, complete is 0 and the ninth argument is -1;
            // with any other value, complete is -1 and the ninth argument is 1.
            int nRepeatSetting = MApp.getMAppContext().getDataManager().getPrefInteger("repeat_setting", 0);
            if (nRepeatSetting == 0) {
                MApp.getMAppContext().getDatabase().updateTodo(nTodoID, -1, -1, null, null, null, 0, null, 1, nTodoOrder);
            } else if (nRepeatSetting == 1) {
                MApp.getMAppContext().getDatabase().updateTodo(nTodoID, -1, -1, null, null, null, 0, null, -1, nTodoOrder);
            } else {
                MApp.getMAppContext().getDatabase().updateTodo(nTodoID, -1, -1, null, null, null, -1, null, 1, nTodoOrder);
            }
        }
        cursor.close();
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
