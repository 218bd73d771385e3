/*
 * Tests the reminder that ReminderService shows on screen broadcasts. startApp builds MainActivity
 * and the ReminderService it asks for, whose registered receivers then get the broadcasts that
 * screen() sends. screen() then shuts down the service's executor and waits for it, so the delayed
 * reminder has run before any assert. Outcomes are read as started activities or services:
 * remind_flag 1 reopens MainActivity and 2 starts the AlarmView overlay service. Overlay
 * permission is switched through ShadowSettings, and RefusingWindowManager makes adding the
 * overlay window fail.
 */
package com.pelrivik.reminder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrivik.reminder.AppTest;
import com.pelrivik.reminder.Host;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.custom.AlarmView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The reminder on screen events: Android sends the screen broadcasts to the receivers that
 * ReminderService registered after MainActivity started it.
 */
public class ReminderTest extends AppTest {
	private Application app;
	/**
	 * Kept so that screen() can reach the service's executor.
	 */
	private ReminderService service;

	@Before
	public void allowReminders() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// Overlay permission is granted by default; one test revokes it once the app has started.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void screenOffWithRemindType1BringsMainActivityToFront() throws Exception {
		openTodos("Buy milk", "Call mom");
		startApp();
		// Set after the service is running, so the value in use is the one present when the
		// broadcast arrives.
		MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 1);

		screen(Intent.ACTION_SCREEN_OFF);

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing MainActivity forward instead of
		// creating a new one.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void unlockWithRemindType2ShowsOverlayOfOpenTodosAndATapOpensTheApp() throws Exception {
		openTodos("Buy milk", "Call mom");
		startApp();
		MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 2);

		screen(Intent.ACTION_USER_PRESENT);

		Intent overlay = shadowOf(app).getNextStartedService();
		assertEquals(AlarmView.class.getName(), overlay.getComponent().getClassName());
		ServiceController<AlarmView> banner = Robolectric.buildService(AlarmView.class, overlay).create().startCommand(0, 1);
		AlarmView alarmView = banner.get();
		// Lets the overlay's delayed work run before its window is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The overlay is the most recently added window.
		View window = windows.get(windows.size() - 1);
		List<String> texts = Host.texts(window);
		// The header shows the open count joined to the unit string, here "2" followed by that
		// unit.
		assertTrue(texts.toString(), texts.contains("2" + app.getString(R.string.remind_alarm_title_unit)));
		assertTrue(texts.toString(), texts.contains("Buy milk") && texts.contains("Call mom"));

		tap(window, find(window, "Call mom"));

		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		// Another second of idling, after which AlarmView has stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(shadowOf(alarmView).isStoppedBySelf());
		banner.destroy();
		// Destroying the service must also remove its window from the window manager.
		assertFalse(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(window));
	}

	@Test
	@Config(shadows = RefusingWindowManager.class)
	public void aRefusedOverlayStopsTheBannerWithoutACrash() {
		openTodos("Buy milk");
		ServiceController<AlarmView> banner = Robolectric.buildService(AlarmView.class).create();
		// create() returns, and the service has stopped itself instead of the exception escaping.
		assertTrue(shadowOf(banner.get()).isStoppedBySelf());
		banner.destroy();
	}

	/** The window manager of a phone that refuses the overlay window, as without its permission. */
	@Implements(className = "android.view.WindowManagerImpl", isInAndroidSdk = false)
	public static class RefusingWindowManager extends ShadowWindowManagerImpl {
		@Implementation
		@Override
		public void addView(View view, ViewGroup.LayoutParams params) {
			throw new WindowManager.BadTokenException("permission denied for window type 2038");
		}
	}

	@Test
	public void withoutOverlayPermissionNothingIsShown() throws Exception {
		openTodos("Buy milk", "Call mom");
		startApp();
		// Revoked only after start, so the service is running but must show nothing.
		ShadowSettings.setCanDrawOverlays(false);

		screen(Intent.ACTION_SCREEN_OFF);

		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void remindOffTodayButtonSilencesTheReminder() throws Exception {
		openTodos();
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// With battery optimizations ignored, the test expects the remind-off button to be
		// visible.
		shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		MainActivity main = startApp();
		View remindOff = main.findViewById(R.id.btnRemindOff);
		assertEquals(View.VISIBLE, remindOff.getVisibility());

		// The click silences the reminder, so the following screen-off starts nothing.
		remindOff.performClick();
		screen(Intent.ACTION_SCREEN_OFF);

		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void unlockWithNoOpenTodoShowsNoOverlay() throws Exception {
		openTodos();
		startApp();
		MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 2);

		screen(Intent.ACTION_USER_PRESENT);

		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void screenOnUnderTheLockWaitsForUnlockAndRemindsOnce() throws Exception {
		openTodos("Buy milk", "Call mom");
		startApp();
		MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", 2);
		// Makes the keyguard report the screen as locked.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);

		// Screen on while locked defers the reminder: nothing starts until the unlock, and the
		// first unlock starts the overlay once. A second unlock starts nothing more.
		screen(Intent.ACTION_SCREEN_ON);
		assertNull(shadowOf(app).getNextStartedService());
		screen(Intent.ACTION_USER_PRESENT);
		assertEquals(AlarmView.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		screen(Intent.ACTION_USER_PRESENT);
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** The launcher start: MainActivity starts ReminderService, which Android then creates. */
	private MainActivity startApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ReminderService.class.getName(), started.getComponent().getClassName());
		reminder = Robolectric.buildService(ReminderService.class, started).create().startCommand(0, 1);
		service = reminder.get();
		// Clears the activities that startup itself started, so the later asserts see only what
		// the broadcasts start.
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	/** Android's screen broadcast, then the wait for the reminder the service runs 200 ms later. */
	private void screen(String action) throws InterruptedException {
		app.sendBroadcast(new Intent(action));
		idle();
		// The executor is null when nothing was scheduled. shutdown accepts no new work, and
		// awaitTermination waits up to 5 seconds for the work already submitted to finish.
		if (service.service != null) {
			service.service.shutdown();
			assertTrue(service.service.awaitTermination(5, TimeUnit.SECONDS));
		}
	}

	/**
	 * Depth-first, returning the first match in child order; contentEquals compares the shown
	 * characters, whatever the CharSequence type.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A finger down and up on the middle of target, delivered to the window as the screen does. */
	private static void tap(View window, View target) {
		int[] at = new int[2];
		// getLocationInWindow gives coordinates relative to the window, which is what a touch
		// dispatched to the window's root expects.
		target.getLocationInWindow(at);
		float x = at[0] + target.getWidth() / 2f;
		float y = at[1] + target.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger lifts 50 ms after it went down, so the gesture counts as a tap. The view
		// posts its click, and the idle then runs that click.
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
