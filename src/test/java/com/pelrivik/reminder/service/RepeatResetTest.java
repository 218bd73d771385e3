package com.pelrivik.reminder.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelrivik.reminder.AppTest;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.widget.ReminderWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

/**
 * The daily repeat reset, once per day in each of its three copies (MainActivity, ReminderService,
 * ReminderWidget). It reads fetchTodoRepeat's second column (State) where the code names a type,
 * so a deleted repeat (State 9) takes the next order; repeat_setting picks what is written.
 */
public class RepeatResetTest extends AppTest {
	private Application app;
	private long watering;
	private long stretching;
	private long milk;
	private int nextOrder;

	@Before
	public void makeRepeats() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		DBManager db = MApp.getMAppContext().getDatabase();
		nextOrder = db.getNextTodoOrder() + 3;
		watering = db.createTodo(1, 3, null, "Water plants", "", "2024-05-01 10:00:00", nextOrder - 3);
		stretching = db.createTodo(1, 3, null, "Stretch", "", "2024-05-01 10:00:00", nextOrder - 2);
		milk = db.createTodo(1, 0, null, "Buy milk", "", "2024-05-01 10:00:00", nextOrder - 1);
		for (long id : new long[]{watering, stretching, milk}) db.updateTodo((int) id, -1, -1, null, null, null, 1, "2024-05-01 20:00:00", -1, -1);
		db.updateTodo((int) stretching, -1, -1, null, null, null, -1, null, 9, -1);
	}

	@Test
	public void setting0OnAppStartReopensRepeatsAndRestoresDeletedOnesOncePerDay() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

		assertRow(watering, 0, 1, nextOrder - 3);
		assertRow(stretching, 0, 1, nextOrder);
		assertRow(milk, 1, 1, nextOrder - 1);

		MApp.getMAppContext().getDatabase().updateTodo((int) watering, -1, -1, null, null, null, 1, null, -1, -1);
		main.pause().resume();
		assertRow(watering, 1, 1, nextOrder - 3);
	}

	@Test
	public void setting1OnAScreenEventReopensRepeatsAndKeepsDeletedOnesDeleted() throws Exception {
		MApp.getMAppContext().getDataManager().setPrefInteger("repeat_setting", 1);
		ShadowSettings.setCanDrawOverlays(true);
		// Android restarts the sticky service with no intent.
		reminder = Robolectric.buildService(ReminderService.class, null).create().startCommand(0, 1);
		ReminderService service = reminder.get();

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		service.service.shutdown();
		assertTrue(service.service.awaitTermination(5, TimeUnit.SECONDS));

		assertRow(watering, 0, 1, nextOrder - 3);
		assertRow(stretching, 0, 9, nextOrder);
		assertRow(milk, 1, 1, nextOrder - 1);
	}

	@Test
	public void setting2OnAWidgetUpdateRestoresDeletedRepeatsAndKeepsThemDone() {
		MApp.getMAppContext().getDataManager().setPrefInteger("repeat_setting", 2);

		shadowOf(AppWidgetManager.getInstance(app)).createWidget(ReminderWidget.class, R.layout.widget_reminder);

		assertRow(watering, 1, 1, nextOrder - 3);
		assertRow(stretching, 1, 1, nextOrder);
		assertRow(milk, 1, 1, nextOrder - 1);
	}

	/** Complete, State and Todo_Order of one row, read from the app's database file. */
	private void assertRow(long id, int complete, int state, int order) {
		SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath(Definition.DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor row = file.rawQuery("SELECT Complete, State, Todo_Order FROM TodoData WHERE Todo_ID=?", new String[]{String.valueOf(id)});
		row.moveToFirst();
		int[] found = {row.getInt(0), row.getInt(1), row.getInt(2)};
		row.close();
		file.close();
		assertArrayEquals("to-do " + id, new int[]{complete, state, order}, found);
	}
}
