/*
 * Tests the daily reminder and the foreground notification through Robolectric's AlarmManager and
 * NotificationManager shadows. startApp builds MainActivity and the ReminderService it asks for,
 * and alarm finds each scheduled alarm by the requestCode extra saved in its PendingIntent. fire
 * and dailyAlarm deliver alarms to AlarmReceiver and then idle the looper so the receiver runs
 * before the asserts. Posted notifications are read back by id, and foregroundText inflates the
 * foreground notification's RemoteViews to read the line that is actually shown.
 */
package com.pelrivik.reminder.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrivik.reminder.AppTest;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.service.ReminderService;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.widget.ReminderWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The daily reminder and the foreground notification: Android fires the alarms AlarmController
 * scheduled at AlarmReceiver, and the app's NOTI_RELOAD reaches the running ReminderService.
 */
public class NotificationTest extends AppTest {
	/**
	 * One day, 86,400,000 ms, used both as the repeat interval and as the upper bound on how far
	 * ahead the daily trigger may lie.
	 */
	private static final long DAY = AlarmManager.INTERVAL_DAY;
	private Application app;

	@Before
	public void allowNotifications() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@Test
	public void dailyAlarmPostsTheReminderWithTheOpenCount() {
		openTodos("Buy milk", "Call mom", "Pay rent");
		startApp();

		// With no daily_alarm_time stored, the daily alarm falls at hour 9.
		ScheduledAlarm daily = alarm(45735);
		assertEquals(9, hourAndMinute(daily.triggerAtTime)[0]);
		fire(daily);

		Notification posted = notification(45735);
		// The channel id is the app_label string joined to the channel's own id string.
		assertEquals(app.getString(R.string.app_label) + app.getString(R.string.channel_daily_id), posted.getChannelId());
		assertEquals("Good morning! Plan your to-dos for today.", title(posted));
		assertEquals("You have 3 to-dos for today.", text(posted));
		// The notification count equals the number of open to-dos, here 3.
		assertEquals(3, posted.number);
	}

	@Test
	public void appUpdateSchedulesTheMidnightRefreshOfWidgetAndForegroundNotification() {
		openTodos();
		startApp();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// createWidget inflates the layout and runs the provider's update; with no open to-do the
		// guide text is visible.
		int widget = shadowOf(widgets).createWidget(ReminderWidget.class, R.layout.widget_reminder);
		assertEquals(View.VISIBLE, shadowOf(widgets).getViewFor(widget).findViewById(R.id.textGuide).getVisibility());

		// The broadcast Android sends after this app is updated, with the app's own package URI;
		// the idle lets the receiver schedule its alarms.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName())));
		idle();
		ScheduledAlarm refresh = alarm(45736);
		int[] at = hourAndMinute(refresh.triggerAtTime);
		// Hour times 60 plus minute gives 0 only at 0:00, so the refresh falls exactly at
		// midnight.
		assertEquals(0, at[0] * 60 + at[1]);
		assertEquals(DAY, refresh.interval);
		assertNotNull(alarm(45735));

		// The to-dos are added after scheduling, so the refresh has to read the current data when
		// it fires: the guide hides and the foreground line counts 2.
		openTodos("Buy milk", "Call mom");
		fire(refresh);

		assertEquals(View.GONE, shadowOf(widgets).getViewFor(widget).findViewById(R.id.textGuide).getVisibility());
		assertEquals("You have 2 to-dos left to do.", foregroundText());
	}

	@Test
	public void leavingTheAppRefreshesTheForegroundNotification() {
		openTodos();
		ActivityController<MainActivity> main = startApp();

		// userLeaving delivers the user-leave hint, which refreshes the foreground line from the
		// current to-dos.
		main.userLeaving();
		idle();
		assertEquals("No open to-dos. Tap to add one.", foregroundText());

		openTodos("Buy milk", "Call mom");
		main.userLeaving();
		idle();
		assertEquals("You have 2 to-dos left to do.", foregroundText());
	}

	@Test
	public void storedTimeGivesTheNextTriggerWithinADayAndReloadReplacesIt() {
		AlarmController controller = AlarmController.getInstance(app);
		// Two cases: at +2 minutes the trigger falls about 2 minutes ahead, and at -2 minutes the
		// time has passed, so the trigger falls the next day, about one day minus 2 minutes ahead.
		// Both must satisfy 0 < ahead <= DAY.
		for (int minutes : new int[]{2, -2}) {
			Calendar now = Calendar.getInstance();
			Calendar time = Calendar.getInstance();
			time.add(Calendar.MINUTE, minutes);
			// The stored time is in 24-hour HH:mm form, the same form the assert rebuilds from the
			// trigger.
			String stored = new SimpleDateFormat("HH:mm", Locale.US).format(time.getTime());
			MApp.getMAppContext().getDataManager().setPrefString("daily_alarm_time", stored);

			controller.reloadDailyAlarm();

			// After the second pass there is still a single alarm, so a reload replaces the
			// earlier alarm rather than adding another.
			assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
			ScheduledAlarm daily = alarm(45735);
			int[] at = hourAndMinute(daily.triggerAtTime);
			assertEquals(stored, String.format(Locale.US, "%02d:%02d", at[0], at[1]));
			// The trigger falls on a whole minute, with seconds and milliseconds cleared.
			assertEquals(0, daily.triggerAtTime % 60000);
			long ahead = daily.triggerAtTime - now.getTimeInMillis();
			assertTrue(stored + " is " + ahead + " ms ahead", ahead > 0 && ahead <= DAY);
			assertEquals(DAY, daily.interval);
		}

		// Turning daily_alarm off makes the reload cancel the alarm rather than schedule it.
		MApp.getMAppContext().getDataManager().setPrefBoolean("daily_alarm", false);
		controller.reloadDailyAlarm();
		assertNull(alarm(45735));
	}

	@Test
	public void theAlarmHourChoosesMorningOrEveningText() {
		openTodos("Buy milk", "Call mom");

		// 17:59 is the last minute that gives the morning title, and 18:00 is the first that gives
		// the evening one.
		MApp.getMAppContext().getDataManager().setPrefString("daily_alarm_time", "17:59");
		// Sends the alarm's broadcast directly, so no alarm has to be scheduled first.
		dailyAlarm();
		assertEquals("Good morning! Plan your to-dos for today.", title(notification(45735)));

		MApp.getMAppContext().getDataManager().setPrefString("daily_alarm_time", "18:00");
		dailyAlarm();
		assertEquals("Good evening! Check your to-dos.", title(notification(45735)));
		assertEquals("You still have 2 open to-dos today.", text(notification(45735)));
	}

	@Test
	public void withNoOpenTodoTheReminderHasTheAppNameAndNoCount() {
		openTodos();

		dailyAlarm();

		Notification posted = notification(45735);
		// With no open to-do the app name takes the title, the morning greeting moves into the
		// text, and the count is 0.
		assertEquals(app.getString(R.string.app_name), title(posted));
		assertEquals("Good morning! Plan your to-dos for today.", text(posted));
		assertEquals(0, posted.number);
	}

	@Test
	public void anotherAppsUpdateSchedulesNothing() {
		startApp();

		// The URI names another package, so the update receiver must not schedule the midnight
		// refresh.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.other")));
		idle();

		assertNull(alarm(45736));
	}

	/** The launcher start: MainActivity schedules the daily alarm and starts ReminderService. */
	private ActivityController<MainActivity> startApp() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric records the service start but does not create the service, so the test
		// builds ReminderService from that very intent and keeps it in the reminder field.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
		reminder = Robolectric.buildService(ReminderService.class, started).create().startCommand(0, 1);
		return main;
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	}

	private ScheduledAlarm alarm(int requestCode) {
		for (ScheduledAlarm scheduled : shadowOf(alarmManager()).getScheduledAlarms()) {
			// An alarm without the extra reads as 0 and never matches.
			if (shadowOf(scheduled.operation).getSavedIntent().getIntExtra("requestCode", 0) == requestCode) return scheduled;
		}
		return null;
	}

	private void fire(ScheduledAlarm scheduled) {
		// fireAlarm sends the alarm's PendingIntent, and the idle lets AlarmReceiver handle it.
		shadowOf(alarmManager()).fireAlarm(scheduled);
		idle();
	}

	/** What the daily alarm's PendingIntent delivers. */
	private void dailyAlarm() {
		// An explicit broadcast carrying the same requestCode extra as the daily alarm's
		// PendingIntent.
		app.sendBroadcast(new Intent(app, AlarmReceiver.class).putExtra("requestCode", 45735));
		idle();
	}

	private static int[] hourAndMinute(long millis) {
		// Read in the default time zone, the same zone in which the stored HH:mm time is meant.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(millis);
		return new int[]{at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private static String title(Notification posted) {
		// String.valueOf turns a missing extra into "null" instead of throwing, so the assert
		// reports the mismatch.
		return String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private static String text(Notification posted) {
		return String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** The foreground notification's line, read from its custom view as the status bar shows it. */
	private String foregroundText() {
		Notification foreground = notification(45733);
		assertEquals(app.getString(R.string.app_label) + app.getString(R.string.channel_foreground_id), foreground.getChannelId());
		// contentView is a RemoteViews; apply inflates it against a FrameLayout parent, so the
		// shown text can be read from a real view.
		View shown = foreground.contentView.apply(app, new FrameLayout(app));
		return ((TextView) shown.findViewById(R.id.textTitle)).getText().toString();
	}
}
