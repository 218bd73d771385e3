/*
 * Drives MainActivity's start-up permission flow under Robolectric the way a user would. Each test
 * seeds grants and preferences and builds MainActivity through start(). It then reads the activity
 * MainActivity started for result, opens that popup, acts on it, and hands the popup's result back
 * to whoever started it. The system's side comes from shadows: grantPermissions for notifications,
 * ShadowSettings for drawing over other apps, and the PowerManager shadow for battery
 * optimization. The preferences open_num, remind_flag and setting_guide_open steer which screen
 * opens, so tests set them before start().
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.activity.SettingGuideActivity;
import com.pelrivik.reminder.view.custom.DynamicImageView;
import com.pelrivik.reminder.view.popup.PopupNotice;
import com.pelrivik.reminder.view.popup.PopupPermissionBattery;
import com.pelrivik.reminder.view.popup.PopupPermissionNoti;
import com.pelrivik.reminder.view.popup.PopupPermissionOverlay;
import com.pelrivik.reminder.view.popup.PopupPermissionRetry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The permission screens MainActivity opens at start (notifications, the first-run guide with its
 * overlay and battery steps, the retry popups) and the remind-off-today button, driven as a user
 * answers them: the system's own answers are given through Robolectric's permission, overlay and
 * battery shadows.
 */
@Config(qualifiers = "w411dp-h891dp")
public class PermissionTest extends AppTest {
	Application app;
	/**
	 * The MainActivity built by the latest start(). Each call replaces it, so results must be
	 * handed back to the activity that started the popup.
	 */
	MainActivity main;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() takes the activity through create, start, resume and visible. idle() then lets
	 * queued start-up work run before a test reads what MainActivity started.
	 */
	MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/**
	 * True only when the popup is finishing and its result intent carries PopupSelectResult true.
	 * A popup that stays open, or finishes with the extra false or absent, gives false.
	 */
	static boolean answered(Activity popup) {
		return popup.isFinishing() && shadowOf(popup).getResultIntent().getBooleanExtra("PopupSelectResult", false);
	}

	/** Confirms a popup that sends the user to a system settings screen, who comes back with it set. */
	static void settingsAnswer(Activity popup, String action, Runnable userSetsIt) {
		// Confirm must start a settings screen for result. Its action names the settings page, and
		// the scheme-specific part of its data URI must be this app's package.
		IntentForResult settings = click(popup, R.id.btnConfirm);
		assertEquals(action, settings.intent.getAction());
		assertEquals(app().getPackageName(), settings.intent.getData().getSchemeSpecificPart());
		// userSetsIt runs before the result arrives, so the popup sees the changed system state
		// when it comes back. RESULT_CANCELED is sent on every call, and the outcome still differs
		// by that state alone: failure toast when nothing was set, finished and answered when
		// overlay(true) or battery(true) ran.
		userSetsIt.run();
		shadowOf(popup).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Sets what the system reports for this app's permission to draw over other apps.
	 */
	static void overlay(boolean on) {
		ShadowSettings.setCanDrawOverlays(on);
	}

	/**
	 * Marks this app's package as exempt, or not, from battery optimization in the PowerManager
	 * shadow.
	 */
	static void battery(boolean on) {
		shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), on);
	}

	@Test
	public void notificationPopupAtStartAsksTheSystemThenLeadsToTheGuide() {
		start();
		// With no permission granted, the first start-for-result MainActivity records is the
		// notification popup, under request code 4000.
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4000, asked.requestCode);
		PopupPermissionNoti popup = open(PopupPermissionNoti.class, asked);
		assertTrue(texts(popup).contains("Allow notifications"));

		// Refused in the system dialog: the popup says so and stays.
		popup.findViewById(R.id.btnConfirm).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(popup).getLastRequestedPermission();
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
		// No system dialog answers under Robolectric, so the test calls onRequestPermissionsResult
		// itself with a denial.
		popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		idle();
		assertEquals(app.getString(R.string.permission_noti_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isFinishing());

		popup.findViewById(R.id.btnConfirm).performClick();
		request = shadowOf(popup).getLastRequestedPermission();
		// The grant is made before the callback, so a later check of the permission by the app
		// also finds it granted.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		popup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(answered(popup));
		answer(main, asked, popup);

		// Accepting stores notification_agreed. MainActivity then starts SettingGuideActivity
		// under request code 1130.
		assertTrue(prefs().getPrefBoolean("notification_agreed", false));
		IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingGuideActivity.class.getName(), guide.intent.getComponent().getClassName());
		assertEquals(1130, guide.requestCode);
	}

	@Test
	public void firstRunGuideTakesTheUserThroughOverlayAndBattery() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		start();
		IntentForResult guideStarted = shadowOf(main).getNextStartedActivityForResult();
		SettingGuideActivity guide = open(SettingGuideActivity.class, guideStarted);
		ViewPager pager = guide.findViewById(R.id.guidePager);
		assertEquals(2, pager.getAdapter().getCount());
		DynamicImageView page = (DynamicImageView) pager.getChildAt(0);
		// Polls up to 100 times, 50 ms apart, about 5 s in all, because the image load finishes in
		// the background. The target height is ceil(width * 320 / 180): a width of 1080 px gives
		// 1920.
		for (int i = 0; i < 100 && page.getHeight() != (int) Math.ceil(page.getWidth() * 320f / 180f); i++) {
			Thread.sleep(50);
			idle();
		}
		// Glide loads the page's placeholder art (180 x 320) and the page takes its height from it.
		assertEquals((int) Math.ceil(page.getWidth() * 320f / 180f), page.getHeight());
		// texts skips hidden views. So the first page shows only Next, and the second page shows
		// Later and Allow.
		assertEquals("[Next]", texts(guide).toString());
		guide.findViewById(R.id.btnNext).performClick();
		idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals("[Later, Allow]", texts(guide).toString());

		IntentForResult overlayStarted = click(guide, R.id.btnConfirm);
		PopupPermissionOverlay overlayPopup = open(PopupPermissionOverlay.class, overlayStarted);
		// Back from the settings screen without switching it on: the popup says so and stays.
		settingsAnswer(overlayPopup, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> {});
		assertEquals(app.getString(R.string.permission_overlay_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(overlayPopup.isFinishing());
		// On the second visit the overlay is switched on, so the popup finishes with
		// PopupSelectResult true.
		settingsAnswer(overlayPopup, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> overlay(true));
		assertTrue(answered(overlayPopup));
		answer(guide, overlayStarted, overlayPopup);

		// Once the overlay step is answered, the guide goes straight on to the battery popup.
		IntentForResult batteryStarted = shadowOf(guide).getNextStartedActivityForResult();
		PopupPermissionBattery batteryPopup = open(PopupPermissionBattery.class, batteryStarted);
		settingsAnswer(batteryPopup, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, () -> battery(true));
		assertTrue(answered(batteryPopup));
		answer(guide, batteryStarted, batteryPopup);

		// After both steps the guide finishes with PopupGuideResult true. Main then toasts
		// guide_complete, sets remind_flag to 1 and records setting_guide_open.
		assertTrue(guide.isFinishing());
		assertTrue(shadowOf(guide).getResultIntent().getBooleanExtra("PopupGuideResult", false));
		answer(main, guideStarted, guide);
		assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());
		assertEquals(1, prefs().getPrefInteger("remind_flag", 0));
		assertTrue(prefs().getPrefBoolean("setting_guide_open", false));
	}

	@Test
	public void guideLaterShowsWhyTheReminderIsOff() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		start();
		IntentForResult guideStarted = shadowOf(main).getNextStartedActivityForResult();
		SettingGuideActivity guide = open(SettingGuideActivity.class, guideStarted);
		guide.findViewById(R.id.btnNext).performClick();
		idle();
		// Later on the second page ends the guide without the two steps. Main answers with a
		// PopupNotice titled noti_setting_title, and remind_flag stays 0.
		guide.findViewById(R.id.btnLater).performClick();
		answer(main, guideStarted, guide);

		IntentForResult notice = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PopupNotice.class.getName(), notice.intent.getComponent().getClassName());
		assertEquals(app.getString(R.string.noti_setting_title), notice.intent.getStringExtra("PopupTitle"));
		assertEquals(0, prefs().getPrefInteger("remind_flag", 0));
	}

	@Test
	public void retryPopupAsksForWhatIsStillMissing() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// The guide has been seen, and open_num is 1 with remind_flag 2 while overlay and battery
		// are both off. Start therefore opens the retry popup under 4007, not the guide.
		prefs().setPrefBoolean("setting_guide_open", true);
		prefs().setPrefInteger("remind_flag", 2);
		prefs().setPrefInteger("open_num", 1);
		start();
		IntentForResult retryStarted = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4007, retryStarted.requestCode);
		PopupPermissionRetry retry = open(PopupPermissionRetry.class, retryStarted);
		IntentForResult overlayStarted = click(retry, R.id.btnConfirm);
		PopupPermissionOverlay overlayPopup = open(PopupPermissionOverlay.class, overlayStarted);
		settingsAnswer(overlayPopup, Settings.ACTION_MANAGE_OVERLAY_PERMISSION, () -> overlay(true));
		answer(retry, overlayStarted, overlayPopup);
		IntentForResult batteryStarted = shadowOf(retry).getNextStartedActivityForResult();
		PopupPermissionBattery batteryPopup = open(PopupPermissionBattery.class, batteryStarted);
		// Closing the battery popup leaves one step missing. The retry popup finishes with
		// PopupSelectResult false, and main toasts permission_retry_faied.
		batteryPopup.findViewById(R.id.btnClose).performClick();
		answer(retry, batteryStarted, batteryPopup);
		assertTrue(retry.isFinishing());
		assertFalse(shadowOf(retry).getResultIntent().getBooleanExtra("PopupSelectResult", true));
		answer(main, retryStarted, retry);
		assertEquals(app.getString(R.string.permission_retry_faied), ShadowToast.getTextOfLatestToast());

		// Next open: only the battery step is missing, so its own popup comes, as a retry.
		start();
		// The overlay granted in the first round stays on for the rest of the test. So the battery
		// popup opens directly under 4008, with its close button reading guide_off.
		IntentForResult batteryRetry = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4008, batteryRetry.requestCode);
		batteryPopup = open(PopupPermissionBattery.class, batteryRetry);
		assertEquals(app.getString(R.string.guide_off), ((Button) batteryPopup.findViewById(R.id.btnClose)).getText().toString());
		settingsAnswer(batteryPopup, Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, () -> battery(true));
		answer(main, batteryRetry, batteryPopup);
		assertEquals(app.getString(R.string.guide_complete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void whichPermissionScreenOpensDependsOnTheOpenCountAndTheRemindType() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		prefs().setPrefBoolean("setting_guide_open", true);
		// Notifications and battery are granted and the guide is marked as seen. Only the overlay
		// stays off for every case.
		battery(true);
		// open_num before this open, remind_flag, what MainActivity opens (null: nothing)
		Object[][] cases = {
				{5, 0, SettingGuideActivity.class},
				{19, 0, SettingGuideActivity.class},
				{6, 0, null},
				{6, 1, PopupPermissionOverlay.class}};
		// Declared outside the loop, so after the last case, 6 with remind_flag 1, it holds the
		// overlay popup's start.
		IntentForResult started = null;
		for (Object[] c : cases) {
			prefs().setPrefInteger("open_num", (Integer) c[0]);
			prefs().setPrefInteger("remind_flag", (Integer) c[1]);
			// Each case builds a new MainActivity that reads the open_num and remind_flag set just
			// above. The message, for example "6/1", names a failing case.
			started = shadowOf(start()).getNextStartedActivityForResult();
			Class<?> expected = (Class<?>) c[2];
			assertEquals(c[0] + "/" + c[1], expected == null ? null : expected.getName(),
					started == null ? null : started.intent.getComponent().getClassName());
		}
		// Only the overlay is missing: its popup comes with the retry wording.
		assertEquals(4009, started.requestCode);
		assertTrue(texts(open(PopupPermissionOverlay.class, started)).contains(app.getString(R.string.permission_overlay_retry)));
	}

	@Test
	public void remindOffTodayButtonSwitchesTodaysRemindersOffAndOn() {
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		overlay(true);
		battery(true);
		// Ids 1 to 5 are updated with the seventh argument 1. The end of the test sets id 1 back
		// to 0 to make one to-do open again.
		for (int id = 1; id <= 5; id++) {
			MApp.getMAppContext().getDatabase().updateTodo(id, -1, -1, null, null, null, 1, "2026-01-01 10:00:00", -1, -1L);
		}
		Button button = start().findViewById(R.id.btnRemindOff);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(app.getString(R.string.remind_off_today), button.getText().toString());

		button.performClick();
		idle();
		// Today's date in the yyyy.MM.dd form the app is expected to store in remind_off_date.
		String today = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
		assertEquals(today, prefs().getPrefString("remind_off_date", ""));
		assertEquals(app.getString(R.string.remind_on_today), button.getText().toString());
		assertEquals(app.getString(R.string.remind_off_today_guide), ShadowToast.getTextOfLatestToast());

		// The next open still knows reminders are off today, and the button turns them on again.
		button = start().findViewById(R.id.btnRemindOff);
		assertEquals(app.getString(R.string.remind_on_today), button.getText().toString());
		button.performClick();
		idle();
		// Switching back on stores an empty string. The default "x" makes an absent key fail the
		// check instead of passing it.
		assertEquals("", prefs().getPrefString("remind_off_date", "x"));
		assertEquals(app.getString(R.string.remind_off_today), button.getText().toString());
		assertEquals(app.getString(R.string.remind_on_today_guide), ShadowToast.getTextOfLatestToast());

		// With an open to-do the button is hidden.
		MApp.getMAppContext().getDatabase().updateTodo(1, -1, -1, null, null, null, 0, null, -1, -1L);
		assertEquals(View.GONE, start().findViewById(R.id.btnRemindOff).getVisibility());
	}
}
