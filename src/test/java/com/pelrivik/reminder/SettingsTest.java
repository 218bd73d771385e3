/*
 * Follows each side-menu settings screen from MainActivity's menu button through the popups it
 * opens. The tests check the preferences those screens write and what readers of those preferences
 * do: the AlarmManager schedule, the lock-screen window flag, the to-do list's look and vibration
 * on a swipe. start() grants the overlay and battery exemption every time and notifications on
 * request, then builds MainActivity. openMenu() stores the menu and its start so closeMenu() can
 * fade it out and hand its result back; the two must be called in that order. pref() reads raw
 * stored values, so the type written is checked as well as the value.
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.popup.PopupAlarm;
import com.pelrivik.reminder.view.popup.PopupAlarmTime;
import com.pelrivik.reminder.view.popup.PopupNotice;
import com.pelrivik.reminder.view.popup.PopupPermissionNoti;
import com.pelrivik.reminder.view.popup.PopupSettingAlarm;
import com.pelrivik.reminder.view.popup.PopupSettingDisplay;
import com.pelrivik.reminder.view.popup.PopupSettingOthers;
import com.pelrivik.reminder.view.popup.PopupSideMenu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The side menu's settings screens, each opened from MainActivity's menu button and followed
 * through the popups they open, the preferences they write, the readers of those preferences and
 * the main screen once the menu has closed. Every permission the start asks for is granted here,
 * so MainActivity opens nothing by itself.
 */
@Config(qualifiers = "w411dp-h891dp")
public class SettingsTest extends AppTest {
	Application app;
	MainActivity main;
	/**
	 * Set by openMenu and used by closeMenu, so a test must open the menu before closing it.
	 */
	PopupSideMenu menu;
	IntentForResult menuStarted;

	/**
	 * Overlay and battery are granted before the activity is built. With notifications=true
	 * MainActivity starts no permission screen; with false it still asks for notifications.
	 */
	MainActivity start(boolean notifications) {
		app = RuntimeEnvironment.getApplication();
		if (notifications) shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	void openMenu() {
		menuStarted = click(main, R.id.btnLockMenu);
		menu = open(PopupSideMenu.class, menuStarted);
	}

	/** Taps the dimmed area beside the menu: it fades out, then the menu hands its result back. */
	void closeMenu() {
		menu.findViewById(R.id.layoutSpare).performClick();
		// Advances the main looper's clock by one second, so the delayed fade-out work runs and
		// the menu finishes before its result is handed to main.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		answer(main, menuStarted, menu);
	}

	Object pref(String key) {
		// Reads the raw map from the preferences file named after app_label. assertEquals(2,
		// pref(...)) therefore fails if the value was stored as a type other than Integer.
		return app.getSharedPreferences(app.getString(R.string.app_label), Context.MODE_PRIVATE).getAll().get(key);
	}

	/** The repeating daily reminder AlarmController schedules (request code 45735), or null. */
	ScheduledAlarm dailyAlarm() {
		// Finds the alarm by the requestCode extra in its PendingIntent's saved intent. The first
		// match is returned, and null if none is scheduled.
		for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("requestCode", 0) == 45735) return alarm;
		}
		return null;
	}

	/**
	 * Compares hour and minute without zero padding, so 09:00 is checked as "9:0". It also
	 * requires a repeating interval of exactly one day.
	 */
	static void assertAt(int hour, int minute, ScheduledAlarm alarm) {
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
	}

	/** Types digits on the keypad PopupAlarm opens for one field and confirms them. */
	static void typeTime(PopupAlarm alarm, int field, int... digits) {
		IntentForResult started = click(alarm, field);
		PopupAlarmTime keypad = open(PopupAlarmTime.class, started);
		int[] keys = {R.id.btnNum0, R.id.btnNum1, R.id.btnNum2, R.id.btnNum3, R.id.btnNum4, R.id.btnNum5,
				R.id.btnNum6, R.id.btnNum7, R.id.btnNum8, R.id.btnNum9};
		// Each digit is an index into keys, so typeTime(alarm, field, 2, 1) presses 2 then 1.
		for (int digit : digits) keypad.findViewById(keys[digit]).performClick();
		keypad.findViewById(R.id.btnConfirm).performClick();
		answer(alarm, started, keypad);
	}

	/**
	 * Idles first so the list has bound its rows. Only attached children are searched, so a to-do
	 * scrolled off screen throws as missing.
	 */
	View row(String contents) {
		idle();
		RecyclerView list = main.findViewById(R.id.listTodo);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.textTodoContents);
			if (contents.contentEquals(text.getText())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + contents);
	}

	@Test
	public void alarmSettingsWriteWhatTheReadersUseAndRescheduleTheDailyAlarm() {
		start(true);
		// With the default settings the start schedules the daily alarm for 9:00.
		assertAt(9, 0, dailyAlarm());
		openMenu();
		IntentForResult settingsStarted = click(menu, R.id.layoutAlarm);
		PopupSettingAlarm settings = open(PopupSettingAlarm.class, settingsStarted);
		assertTrue(texts(settings).containsAll(Arrays.asList("App on screen on", "09:00")));

		// One tap on the remind-type row turns "App on screen on" into "Popup on unlock" and
		// stores remind_flag 2. The front row stores lockscreen_front true.
		settings.findViewById(R.id.layoutRemindType).performClick();
		settings.findViewById(R.id.layoutRemindFront).performClick();
		IntentForResult alarmStarted = click(settings, R.id.layoutAlarmTime);
		PopupAlarm alarm = open(PopupAlarm.class, alarmStarted);
		assertTrue(texts(alarm).containsAll(Arrays.asList("9", "0")));
		// Typing 2 then 1 gives hour 21.
		typeTime(alarm, R.id.btnSettingHour, 2, 1);
		// 78 is no minute: the keypad keeps it at 59.
		typeTime(alarm, R.id.btnSettingMin, 7, 8);
		assertTrue(texts(alarm).containsAll(Arrays.asList("21", "59")));
		alarm.findViewById(R.id.btnConfirm).performClick();
		answer(settings, alarmStarted, alarm);

		assertTrue(texts(settings).containsAll(Arrays.asList("Popup on unlock", "21:59")));
		assertEquals(2, pref("remind_flag"));
		assertEquals(true, pref("lockscreen_front"));
		assertEquals(true, pref("daily_alarm"));
		assertEquals("21:59", pref("daily_alarm_time"));
		assertAt(21, 59, dailyAlarm());

		// Back finishes with RESULT_OK. The menu then closes with SIDE_MENU_REFRESH so main
		// redraws.
		settings.findViewById(R.id.btnBack).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		answer(menu, settingsStarted, settings);
		closeMenu();
		assertEquals(PopupSideMenu.SIDE_MENU_REFRESH, shadowOf(menu).getResultIntent().getIntExtra(PopupSideMenu.SIDE_MENU_RESULT, -1));

		// The next screen the app opens shows over the lock screen.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The new activity reads lockscreen_front when it is created and sets
		// FLAG_SHOW_WHEN_LOCKED on its window.
		assertNotEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	}

	@Test
	public void dailyAlarmSwitchAndNoAlarmAnswerCancelOrRescheduleIt() {
		start(true);
		openMenu();
		PopupSettingAlarm settings = open(PopupSettingAlarm.class, click(menu, R.id.layoutAlarm));

		// The first tap stores daily_alarm false and cancels the alarm. The second tap reschedules
		// it at the stored 9:00.
		settings.findViewById(R.id.layoutAlarmOnOff).performClick();
		assertEquals(false, pref("daily_alarm"));
		assertNull(dailyAlarm());
		settings.findViewById(R.id.layoutAlarmOnOff).performClick();
		assertAt(9, 0, dailyAlarm());

		// "No alarm" in the time popup switches the daily alarm off and keeps the stored time.
		IntentForResult alarmStarted = click(settings, R.id.layoutAlarmTime);
		PopupAlarm alarm = open(PopupAlarm.class, alarmStarted);
		alarm.findViewById(R.id.btnNoDeadline).performClick();
		answer(settings, alarmStarted, alarm);
		assertEquals(false, pref("daily_alarm"));
		assertNull(dailyAlarm());
		assertTrue(texts(settings).contains("09:00"));

		// Picking a time switches it on again at that time.
		alarmStarted = click(settings, R.id.layoutAlarmTime);
		alarm = open(PopupAlarm.class, alarmStarted);
		// A single digit 7 gives hour 7. The minute keeps 0, so "07:00" is stored.
		typeTime(alarm, R.id.btnSettingHour, 7);
		alarm.findViewById(R.id.btnConfirm).performClick();
		answer(settings, alarmStarted, alarm);
		assertEquals(true, pref("daily_alarm"));
		assertEquals("07:00", pref("daily_alarm_time"));
		assertAt(7, 0, dailyAlarm());
	}

	@Test
	public void alarmRowAsksForNotificationsFirst() {
		start(false);
		// Without notifications the start itself asks first; this test is about the menu row.
		shadowOf(main).getNextStartedActivityForResult();
		openMenu();
		IntentForResult asked = click(menu, R.id.layoutAlarm);
		PopupPermissionNoti popup = open(PopupPermissionNoti.class, asked);
		popup.findViewById(R.id.btnConfirm).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		answer(menu, asked, popup);

		// After the grant the menu goes on to PopupSettingAlarm under request code 1131, and the
		// 9:00 daily alarm is in place.
		IntentForResult settings = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(PopupSettingAlarm.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(1131, settings.requestCode);
		assertAt(9, 0, dailyAlarm());
	}

	@Test
	@Config(qualifiers = "ko-w411dp-h891dp")
	public void displaySettingsChangeTheMainScreenOnceTheMenuCloses() {
		DBManager db = MApp.getMAppContext().getDatabase();
		db.createTodo(1, 0, null, "Buy milk", "milk\nbread\neggs", "2026-01-01 10:00:00", 100);
		// createTodo returns a long id. It is passed to updateTodo with the seventh argument 1 to
		// give one completed row and one open row.
		int done = (int) db.createTodo(1, 0, null, "Call Ann", null, "2026-01-01 10:00:00", 101);
		db.updateTodo(done, -1, -1, null, null, null, 1, "2026-01-01 11:00:00", -1, -1L);
		start(true);
		TextView clock = main.findViewById(R.id.textLockTime);
		// Kept to show that the font setting replaces the clock's typeface.
		Object fontBefore = clock.getTypeface();
		assertEquals(View.VISIBLE, row("Buy milk").findViewById(R.id.textTodoMemo).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutGoodWord).getVisibility());

		openMenu();
		IntentForResult started = click(menu, R.id.layoutDisplay);
		PopupSettingDisplay display = open(PopupSettingDisplay.class, started);
		// One tap on each row flips that setting once. The screen then reads Popup, Left, Hide and
		// Myeongjo among its values.
		for (int id : new int[]{R.id.layoutCategory, R.id.layoutAlignment, R.id.layoutSummary, R.id.layoutCompleteLine,
				R.id.layoutGoodWord, R.id.layoutLockTime, R.id.layoutLineView, R.id.layoutFont}) {
			display.findViewById(id).performClick();
		}
		assertTrue(texts(display).containsAll(Arrays.asList("Popup", "Left", "Hide", "Myeongjo")));
		display.findViewById(R.id.btnBack).performClick();
		answer(menu, started, display);
		closeMenu();

		// Checked only after the menu closes, because main applies the display settings when the
		// refresh result comes back.
		assertEquals(View.GONE, main.findViewById(R.id.listCategory).getVisibility());
		assertEquals("Select", ((TextView) main.findViewById(R.id.btnEditCategory)).getText().toString());
		TextView buy = row("Buy milk").findViewById(R.id.textTodoContents);
		assertEquals(Gravity.LEFT, buy.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(View.GONE, row("Buy milk").findViewById(R.id.textTodoMemo).getVisibility());
		TextView call = row("Call Ann").findViewById(R.id.textTodoContents);
		assertTrue((call.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse((buy.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.GONE, main.findViewById(R.id.layoutGoodWord).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layoutTopbar).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnMenu).getVisibility());
		assertEquals(View.GONE, row("Buy milk").findViewById(R.id.viewTodoTop).getVisibility());
		assertEquals(View.VISIBLE, row("Buy milk").findViewById(R.id.viewTodoTopNone).getVisibility());
		assertNotEquals(fontBefore, clock.getTypeface());
		// The line-view setting sets the clock's line spacing multiplier to 1.3.
		assertEquals(1.3f, clock.getLineSpacingMultiplier(), 0.001f);
		assertEquals("The font has been changed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "ko-w411dp-h891dp")
	public void otherSettingsSwitchVibrationAndRepeatAndOpenNoticesAndMail() throws Exception {
		start(true);
		openMenu();
		IntentForResult started = click(menu, R.id.layoutEtc);
		PopupSettingOthers others = open(PopupSettingOthers.class, started);
		assertTrue(texts(others).contains("Uncheck and restore"));
		others.findViewById(R.id.layoutVibrate).performClick();
		others.findViewById(R.id.layoutRepeat).performClick();
		assertTrue(texts(others).contains("Uncheck only"));
		// Toggling repeat changes its wording from "Uncheck and restore" to "Uncheck only" and
		// stores repeat_setting as Integer 1.
		assertEquals(1, pref("repeat_setting"));

		String[][] notices = {
				{"Terms of service", app.getString(R.string.agreement_service)},
				{"Privacy policy", app.getString(R.string.agreement_private)},
				{"How to use", "1. " + app.getString(R.string.guide_todo_1) + "\n\n2. " + app.getString(R.string.guide_todo_2)}};
		int[] rows = {R.id.layoutService, R.id.layoutPrivate, R.id.layoutGuide};
		for (int i = 0; i < rows.length; i++) {
			// Each row opens a PopupNotice whose first shown text is the title and whose second is
			// the body; confirm finishes it.
			PopupNotice notice = open(PopupNotice.class, click(others, rows[i]));
			List<String> shown = texts(notice);
			assertEquals(notices[i][0], shown.get(0));
			// The body only has to begin with the expected string. The failure message shows the
			// body that was actually shown.
			assertTrue(shown.get(1), shown.get(1).startsWith(notices[i][1]));
			notice.findViewById(R.id.btnNoticeConfirm).performClick();
			assertTrue(notice.isFinishing());
		}

		others.findViewById(R.id.layoutQnA).performClick();
		// The Q&A row starts a chooser wrapping an ACTION_SEND mail. The mail carries one address,
		// a fixed subject and a body with the app version.
		Intent chooser = shadowOf(others).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("[Reminder] Contact us", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version : "));

		others.findViewById(R.id.btnBack).performClick();
		answer(menu, started, others);
		closeMenu();

		// Completing a to-do by a swipe no longer vibrates.
		idle();
		RecyclerView list = main.findViewById(R.id.listTodo);
		// A right swipe on the first row goes straight to the touch callback, as ItemTouchHelper
		// would call it. Four to-dos are then left for reminding.
		touchCallback(main).onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.RIGHT);
		assertEquals(4, MApp.getMAppContext().getDatabase().numOfTodoForRemind());
		// The vibrator shadow reports 0 ms, so the swipe made no vibrate call after vibration was
		// switched off.
		assertEquals(0L, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}
}
