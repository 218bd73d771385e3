package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.service.ReminderService;
import com.pelrivik.reminder.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Base of the app's tests: each test runs as one process of the app on a phone (see Host). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The ReminderService a test started, or null. */
	protected ServiceController<ReminderService> reminder;

	@Before
	public void startProcess() throws Exception {
		Host.androidRetrofit();
	}

	@After
	public void endProcess() throws Exception {
		// The service's local receivers go with it: LocalBroadcastManager outlives the test's app.
		if (reminder != null) reminder.destroy();
		Host.endProcess();
	}

	/** Runs what the main looper holds now. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and returns the screen it started for a result, or null. */
	protected static IntentForResult click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** The popup the activity started, built from the very intent it was started with. */
	protected static <T extends Activity> T open(Class<T> popup, IntentForResult started) {
		assertEquals(popup.getName(), started.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(popup, started.intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the popup's result back to the activity that started it, as the system does. */
	protected static void answer(Activity caller, IntentForResult started, Activity popup) {
		assertTrue(popup.isFinishing());
		shadowOf(caller).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		idle();
	}

	/** The shown texts of the activity's window. */
	protected static List<String> texts(Activity activity) {
		return Host.texts(activity.getWindow().getDecorView());
	}

	/** MainActivity with notifications granted, past the screens it starts by itself. */
	protected static MainActivity startPastGuide() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}
		return main;
	}

	/** The app's preferences. */
	protected static DataManager prefs() {
		return MApp.getMAppContext().getDataManager();
	}

	/** Leaves exactly the given to-dos open (active and not completed); returns their ids. */
	protected static long[] openTodos(String... contents) {
		DBManager db = MApp.getMAppContext().getDatabase();
		Cursor open = db.fetchAllTodo();
		while (open.moveToNext()) db.updateTodo(open.getInt(0), -1, -1, null, null, null, 1, null, -1, -1);
		open.close();
		int order = db.getNextTodoOrder();
		long[] ids = new long[contents.length];
		for (int i = 0; i < contents.length; i++) ids[i] = db.createTodo(1, 0, null, contents[i], "", "2024-05-01 10:00:00", order++);
		return ids;
	}

	/** Rows of a query on the app's database file, each as its columns joined by "|". */
	protected static List<String> rows(String sql, String... args) {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(Definition.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<>();
		try (Cursor cursor = db.rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				String[] columns = new String[cursor.getColumnCount()];
				for (int i = 0; i < columns.length; i++) columns[i] = cursor.getString(i);
				out.add(String.join("|", columns));
			}
		} finally {
			db.close();
		}
		return out;
	}

	/** Whether the app has sent the widget its list refresh. */
	protected static boolean widgetRefreshed() {
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.pelrivik.reminder.LIST_REFRESH_LOAD".equals(sent.getAction())) return true;
		}
		return false;
	}

	/** The app's own ItemTouchHelper callback, the object a finger's swipe reaches on a phone. */
	protected static ItemTouchHelper.Callback touchCallback(MainActivity main) throws Exception {
		Field helper = MainActivity.class.getDeclaredField("mItemTouchHelper");
		helper.setAccessible(true);
		Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
		callback.setAccessible(true);
		return (ItemTouchHelper.Callback) callback.get(helper.get(main));
	}
}
