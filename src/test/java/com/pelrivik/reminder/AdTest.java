/*
 * Tests when the main screen shows its banner and how the rewarded ad hides it for a day. Each
 * test first sets the open_num pref, then builds MainActivity through open(), and reads the banner
 * out of layoutAdView with banner(). The reward test walks MainActivity, then PopupSideMenu, then
 * PopupRewardAd, building each screen from the intent its caller started and passing results back
 * with receiveResult. The window test writes ad_remove_time directly at several ages and checks
 * both the banner and the menu row. JUnit 4 runs AppTest's startProcess before grantAll.
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;

import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.popup.PopupRewardAd;
import com.pelrivik.reminder.view.popup.PopupSideMenu;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * The banner from the seventh open and the rewarded ad that removes it for 24 hours, through
 * MainActivity, its side menu and PopupRewardAd. Every permission is granted, so the start opens
 * nothing by itself. Each built MainActivity is one open of the app (the pref open_num counts them).
 */
@Config(qualifiers = "w411dp-h891dp")
public class AdTest extends AppTest {
	/**
	 * One hour in milliseconds (60 × 60 × 1000 = 3,600,000), used to turn the case table's
	 * fractional hours into an age for ad_remove_time.
	 */
	private static final long HOUR = 60 * 60 * 1000L;
	/**
	 * Set in grantAll; rowColour's result is compared against a colour resolved through it.
	 */
	Application app;

	@Before
	public void grantAll() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
	}

	/**
	 * Each call builds a fresh MainActivity, so it adds one to open_num. The idle() runs queued
	 * main-looper work, so the banner's visibility has settled before banner() reads it.
	 */
	MainActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** The banner's texts while it shows ("Ad" from the stand-in), or null while it is hidden. */
	static List<String> banner(MainActivity main) {
		// A container that is visible but has no children also counts as no banner.
		ViewGroup layout = main.findViewById(R.id.layoutAdView);
		return layout.getVisibility() == View.VISIBLE && layout.getChildCount() > 0 ? Host.texts(layout) : null;
	}

	static int rowColour(PopupSideMenu menu) {
		// The cast expects the row's background to be a plain colour; getColor gives the ARGB int
		// that the test compares with color_dark_gray.
		return ((ColorDrawable) menu.findViewById(R.id.layoutRemoveAds).getBackground()).getColor();
	}

	void opened(int times) {
		MApp.getMAppContext().getDataManager().setPrefInteger("open_num", times);
	}

	@Test
	public void bannerShowsFromTheSeventhOpen() {
		// With the count at 5, the first open() is the sixth open and shows nothing, and the
		// second is the seventh and shows the banner. String.valueOf turns a null list into
		// "null", so a mismatch still reads plainly.
		opened(5);
		assertNull(banner(open()));
		assertEquals("[Ad]", String.valueOf(banner(open())));
	}

	@Test
	public void rewardedAdHidesTheBannerAndTheMenuRowCountsTheHoursLeft() {
		// This open is the seventh, so the banner is up before the reward.
		opened(6);
		MainActivity main = open();
		assertEquals("[Ad]", String.valueOf(banner(main)));

		IntentForResult menuStarted = click(main, R.id.btnLockMenu);
		PopupSideMenu menu = Robolectric.buildActivity(PopupSideMenu.class, menuStarted.intent).setup().get();
		assertTrue(texts(menu).contains("Remove ads for 24 hours"));
		// The row starts PopupRewardAd for a result, and the next line checks its class name.
		IntentForResult rewardStarted = click(menu, R.id.layoutRemoveAds);
		assertEquals(PopupRewardAd.class.getName(), rewardStarted.intent.getComponent().getClassName());
		PopupRewardAd reward = Robolectric.buildActivity(PopupRewardAd.class, rewardStarted.intent).setup().get();
		idle();
		assertTrue(texts(reward).contains("Watch an ad"));
		reward.findViewById(R.id.btnReward).performClick();
		idle();

		assertTrue(reward.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
		assertEquals("Ads are removed for 24 hours.", ShadowToast.getTextOfLatestToast());
		// The stored stamp must lie within two minutes of the test's clock, so the reward writes
		// the current time.
		Date stamp = UtilManager.stringToDate(MApp.getMAppContext().getDataManager().getPrefString("ad_remove_time", ""));
		assertTrue(Math.abs(new Date().getTime() - stamp.getTime()) < 2 * 60 * 1000L);
		// Giving the reward's result back to the menu is what turns the row into the hours-left
		// text on dark grey.
		shadowOf(menu).receiveResult(rewardStarted.intent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
		assertTrue(texts(menu).contains("Ads removed (24 hours left)"));
		assertEquals(UtilManager.getColor(app, R.color.color_dark_gray), rowColour(menu));

		// While ads are off the row only says so.
		menu.findViewById(R.id.layoutRemoveAds).performClick();
		idle();
		assertEquals("Ads are already removed for now.", ShadowToast.getTextOfLatestToast());
		// Null means the tap started no screen for a result.
		assertNull(shadowOf(menu).getNextStartedActivityForResult());

		menu.findViewById(R.id.layoutSpare).performClick();
		// The menu is only finishing after the looper's clock moves on a second, so its close is
		// posted with a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu.isFinishing());
		// With the menu's result back, the live main screen drops its banner, and a fresh open has
		// none either while the stamp is under 24 hours old.
		shadowOf(main).receiveResult(menuStarted.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertNull(banner(main));
		assertNull(banner(open()));
	}

	@Test
	public void adFreeWindowEndsAfter24Hours() {
		// Ten opens is past the seventh, so only ad_remove_time decides each case.
		opened(10);
		// Taken once so that every case's age is measured from the same instant.
		long now = System.currentTimeMillis();
		// The hours left are 24 minus the age, with a remainder under an hour still shown as 1 (24
		// − 23.99 = 0.01 gives "1 hours"). At exactly 24 hours the window is closed.
		String[][] cases = {
				// hours since the reward, banner, side menu row
				{"1", null, "Ads removed (23 hours left)"},
				{"23.99", null, "Ads removed (1 hours left)"},
				{"24", "[Ad]", "Remove ads for 24 hours"},
				{"100", "[Ad]", "Remove ads for 24 hours"}};
		for (String[] c : cases) {
			// The cast truncates: 23.99 × 3,600,000 = 86,364,000 ms.
			long since = (long) (Double.parseDouble(c[0]) * HOUR);
			MApp.getMAppContext().getDataManager().setPrefString("ad_remove_time", UtilManager.dateToString(new Date(now - since)));
			MainActivity main = open();
			// The case's age is the assertion message, so a failure names its row.
			assertEquals(c[0], c[1], banner(main) == null ? null : banner(main).toString());
			main.findViewById(R.id.btnLockMenu).performClick();
			PopupSideMenu menu = Robolectric.buildActivity(PopupSideMenu.class,
					shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
			assertTrue(c[0] + " " + texts(menu), texts(menu).contains(c[2]));
		}
	}
}
