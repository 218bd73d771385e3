/*
 * Drives MainActivity through Robolectric against an ApiServer that each test starts on JSON files
 * written into a temporary folder. startServer points the app at that server through the
 * reminder.api.url and reminder.saying.url system properties, and stopServer clears them after
 * every test. Every test calls startServer before it builds the activity. Replies arrive as
 * callbacks on the main looper, so await and awaitNotice repeatedly idle the looper and sleep
 * until a condition holds or the rounds run out. Popups are checked as intents started for a
 * result, then built as their own PopupNotice activities whose result is handed back to the main
 * screen. The token tests use the fcm_registration preference as the pending-send flag, and
 * PendingTokenRegistrar stands in for Firebase's instance id, whose token task the test completes
 * by hand.
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.messaging.FirebaseMessagingRegistrar;
import com.pelrivik.reminder.alarm.FCMService;
import com.pelrivik.reminder.stub.ApiServer;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.popup.PopupNotice;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's web calls from the main screen against the replacement server (stubs/server) running in
 * this process on 127.0.0.1, on data written by the test: app info with the update or the notice,
 * token registration, the saying of the day.
 */
public class WebApiTest extends AppTest {
	private static final String UPDATE_URL = "https://example.org/reminder/update";
	private static final String UPDATE_MSG = "Version 1.4.0 fixes the widget.";
	private static final String NOTICE_MSG = "Server maintenance on Sunday.";
	/**
	 * Both sayings go into sayings.json, and the Korean test accepts whichever of them appears.
	 */
	private static final List<String> SAYINGS = Arrays.asList("Well begun is half done.", "Lost time is never found again.");
	/**
	 * Given to FCMService.onNewToken or set as the result of the pending token task; the
	 * registration tests then look for it among the server's recorded registrations.
	 */
	private static final String TOKEN = "token-0123456789abcdef";

	/**
	 * startServer takes a new folder on each call, so a server restarted within one test does not
	 * reuse the stopped server's token file.
	 */
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * Null until startServer runs; the null check in stopServer covers a test that fails before
	 * that.
	 */
	private ApiServer server;
	private Context context;

	@Before
	public void grantNotifications() {
		context = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
	}

	@After
	public void stopServer() {
		// System properties belong to the whole process and outlive a test, so clearing them keeps
		// a later test from reaching the port of a server that has already stopped.
		System.clearProperty("reminder.api.url");
		System.clearProperty("reminder.saying.url");
		if (server != null) server.stop();
	}

	@Test
	public void newerVersionShowsUpdatePopupAndUpdateOpensUpdateUrl() throws Exception {
		// The sameVersion test treats 1.3.1 as the installed version, and 1.4.0 is above it, so
		// the app takes the update branch rather than the notice branch.
		startServer("YOUR_APP_CHECK", "1.4.0");
		// setup() runs create, start and resume; the request leaves from there, but its reply is
		// handled only when awaitNotice idles the looper.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		IntentForResult started = awaitNotice(main);
		assertEquals(1053, started.requestCode);
		assertEquals(context.getString(R.string.update_title), started.intent.getStringExtra("PopupTitle"));
		assertEquals(UPDATE_MSG, started.intent.getStringExtra("PopupMessage"));
		// The update branch stores the server's version and URL; the same-version test expects
		// update_version to stay empty on the notice branch.
		assertEquals("1.4.0", prefs().getPrefString("update_version", ""));
		assertEquals(UPDATE_URL, prefs().getPrefString("update_url", ""));

		// Robolectric only records the activities that were started, so the popup is built here
		// from the very intent the main screen started, just as Android would build it.
		PopupNotice popup = Robolectric.buildActivity(PopupNotice.class, started.intent).setup().get();
		assertEquals(UPDATE_MSG, ((TextView) popup.findViewById(R.id.textNoticeMessage)).getText().toString());
		Button update = popup.findViewById(R.id.btnNoticeConfirm);
		assertEquals(context.getString(R.string.update), update.getText().toString());
		update.performClick();
		// receiveResult delivers the popup's result code and intent to the main screen's
		// onActivityResult, standing in for Android returning from the popup; without it the main
		// screen would never learn of the Update click.
		shadowOf(main).receiveResult(started.intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(UPDATE_URL), view.getData());
		assertTrue(main.isFinishing());
	}

	@Test
	public void sameVersionShowsServersNoticeOncePerDay() throws Exception {
		// With the latest version equal to the installed one, the app shows the server's
		// notice_msg instead of an update.
		startServer("YOUR_APP_CHECK", "1.3.1");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();

		IntentForResult started = awaitNotice(main);
		assertEquals(context.getString(R.string.notice), started.intent.getStringExtra("PopupTitle"));
		assertEquals(NOTICE_MSG, started.intent.getStringExtra("PopupMessage"));
		assertEquals(context.getString(R.string.ok), started.intent.getStringExtra("PopupCloseButton"));
		assertEquals("", prefs().getPrefString("update_version", ""));

		// Resuming repeats the app's check, which the stored access_date gates: on the same day no
		// popup comes within 20 rounds, which is about one second.
		controller.pause().resume();
		assertNull("asked again the same day", awaitNotice(main, 20));

		// Storing an access_date long in the past makes the next resume count as a new day, so the
		// notice is asked for again.
		prefs().setPrefString("access_date", "2000.01.01");
		controller.pause().resume();
		assertNotNull("not asked on a new day", awaitNotice(main));
	}

	@Test
	public void anInstalledVersionWithATwoDigitPartIsNewerThanTheStoredOne() throws Exception {
		startServer("YOUR_APP_CHECK", "1.9.0");
		// Robolectric's package info is changed in place, so the app reads 1.10.0 as its installed
		// version. With 1.9.0 both stored and on the server, comparing the parts as numbers (10 >
		// 9) ranks the installed version as newer and the notice shows. A plain string comparison
		// would instead put "1.10.0" before "1.9.0".
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.10.0";
		prefs().setPrefString("update_version", "1.9.0");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		IntentForResult started = awaitNotice(main);
		assertEquals(context.getString(R.string.notice), started.intent.getStringExtra("PopupTitle"));
	}

	@Test
	public void aTokenFirebaseIsStillFetchingIsSentOnALaterResume() throws Exception {
		startServer("YOUR_APP_CHECK", "1.3.1");
		// A true fcm_registration marks a token that has not yet been sent to the server.
		prefs().setPrefBoolean("fcm_registration", true);
		// The field is static and shared with the registrar instance that Firebase creates itself,
		// so each test sets a fresh, unfinished source before initializing Firebase.
		PendingTokenRegistrar.token = new TaskCompletionSource<>();
		// A discovery service whose metadata lists both registrars under Firebase's component key
		// format, "com.google.firebase.components:" plus the class name, with ComponentRegistrar
		// as the value. Firebase's component discovery therefore loads messaging together with the
		// proxy instance id and installations.
		ServiceInfo discovery = new ServiceInfo();
		discovery.packageName = context.getPackageName();
		discovery.name = ComponentDiscoveryService.class.getName();
		discovery.metaData = new Bundle();
		for (Class<?> registrar : new Class<?>[]{FirebaseMessagingRegistrar.class, PendingTokenRegistrar.class}) {
			discovery.metaData.putString("com.google.firebase.components:" + registrar.getName(), ComponentRegistrar.class.getName());
		}
		shadowOf(context.getPackageManager()).addOrUpdateService(discovery);
		// Must run after the discovery service is added, because the components are discovered
		// when the app is initialized; these minimal options only need to pass Firebase's own
		// checks.
		FirebaseApp firebase = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
				.setApplicationId("1:1:android:1").setApiKey("key").setProjectId("reminder").build());
		try {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			// Only runs the looper, with 11 idles and 10 sleeps of 50 ms, about half a second;
			// while the token task is unfinished nothing may reach the server and the flag must
			// stay set.
			await(() -> false, 10);
			assertTrue(server.getRegistrations().isEmpty());
			assertTrue(prefs().getPrefBoolean("fcm_registration", false));

			// Completing the task does not send anything by itself; the test expects the token to
			// go out on the next resume.
			PendingTokenRegistrar.token.setResult(TOKEN);
			controller.pause().resume();
			await(() -> !prefs().getPrefBoolean("fcm_registration", true), 100);
			assertEquals(TOKEN, server.getRegistrations().get(0).fcm);
		} finally {
			// Deleted in finally because a second initializeApp under the default name throws, and
			// later tests run in the same process.
			firebase.delete();
		}
	}

	/** Firebase's instance id on a phone that has not had its token yet: the token task runs until the test ends it. */
	public static class PendingTokenRegistrar implements ComponentRegistrar {
		/**
		 * Firebase creates the registrar by reflection from its class name, so the test cannot
		 * hand it an instance and reaches it through this static field instead.
		 */
		static TaskCompletionSource<String> token;

		@Override
		public List<Component<?>> getComponents() {
			// Each interface is registered with a proxy of itself, so Firebase's messaging
			// component can resolve both dependencies without a real instance id or installation.
			return Arrays.asList(Component.of(proxy(FirebaseInstanceIdInternal.class), FirebaseInstanceIdInternal.class),
					Component.of(proxy(FirebaseInstallationsApi.class), FirebaseInstallationsApi.class));
		}

		private static <T> T proxy(Class<T> type) {
			// getTokenTask returns the task the test controls. hashCode and equals follow object
			// identity, so the proxies behave as plain objects in any collection that holds them.
			// Every other call returns null.
			return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) ->
					method.getName().equals("getTokenTask") ? token.getTask()
							: method.getName().equals("hashCode") ? (Object) System.identityHashCode(self)
							: method.getName().equals("equals") ? (Object) (self == args[0]) : null));
		}
	}

	@Test
	public void newTokenIsRegisteredOnResumeAndFlagCleared() throws Exception {
		startServer("YOUR_APP_CHECK", "1.3.1");
		// The service is built directly rather than through a messaging intent; onNewToken stores
		// the token and sets fcm_registration, as PushTest checks.
		Robolectric.buildService(FCMService.class).create().get().onNewToken(TOKEN);
		assertTrue(prefs().getPrefBoolean("fcm_registration", false));

		Robolectric.buildActivity(MainActivity.class).setup();
		// A cleared flag is the sign that the server accepted the registration; the loop waits up
		// to 100 rounds, about five seconds.
		await(() -> !prefs().getPrefBoolean("fcm_registration", true), 100);

		assertEquals(1, server.getRegistrations().size());
		ApiServer.Registration registration = server.getRegistrations().get(0);
		assertEquals(TOKEN, registration.fcm);
		// Robolectric's default locale is English, so the language sent is "en".
		assertEquals("en", registration.language);
		assertEquals(context.getString(R.string.app_name_for_server), registration.app_name);
		assertFalse(prefs().getPrefBoolean("fcm_registration", true));
	}

	@Test
	public void rejectedRegistrationIsSentAgainOnNextResume() throws Exception {
		// The app info written for this server carries a different app_check value from the one
		// the accepted tests use.
		startServer("ANOTHER_APP_CHECK", "1.3.1");
		Robolectric.buildService(FCMService.class).create().get().onNewToken(TOKEN);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> false, 20); // the server answers 401 to both calls
		assertTrue(server.getRegistrations().isEmpty());
		// The flag stays set after the refused call, so a later resume tries again.
		assertTrue(prefs().getPrefBoolean("fcm_registration", false));
		// With 0 rounds the looper is idled once; no popup follows, because the app info call was
		// refused as well.
		assertNull(awaitNotice(controller.get(), 0));

		server.stop();
		// The new server gets its own folder, and startServer sets both properties to its base URL
		// before the resume.
		startServer("YOUR_APP_CHECK", "1.3.1");
		controller.pause().resume();
		await(() -> !prefs().getPrefBoolean("fcm_registration", true), 100);
		assertEquals(TOKEN, server.getRegistrations().get(0).fcm);
	}

	@Test
	@Config(qualifiers = "ko")
	public void koreanLocaleShowsServersSaying() throws Exception {
		startServer("YOUR_APP_CHECK", "1.3.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView saying = main.findViewById(R.id.textGoodWord);

		await(() -> saying.getText().length() > 0, 100);
		assertTrue(saying.getText().toString(), SAYINGS.contains(saying.getText().toString()));
		// texts(main) must also contain the saying, so it is shown inside the main screen's view
		// tree and not only set on a detached view.
		assertTrue(texts(main).contains(saying.getText().toString()));
	}

	/** Starts the server on data written here: app info with the given key and latest version, two sayings. */
	private void startServer(String appCheck, String latestVersion) throws Exception {
		File data = temp.newFolder();
		// Built by string concatenation; the constants hold no quotes or backslashes, so the JSON
		// stays well formed.
		write(new File(data, "app_info.json"), "{\"app_check\": \"" + appCheck + "\", \"latest_version\": \"" + latestVersion
				+ "\", \"update_msg\": \"" + UPDATE_MSG + "\", \"update_url\": \"" + UPDATE_URL + "\", \"notice_msg\": \"" + NOTICE_MSG + "\"}");
		// sayings.json carries its own app_check value, separate from the one in app_info.json.
		write(new File(data, "sayings.json"), "{\"app_check\": \"YOUR_WISESAYING_APP_CHECK\", \"sayings\": ["
				+ "{\"wisesaying\": \"" + SAYINGS.get(0) + "\", \"who\": \"Aristotle\", \"keyword\": \"start\"},"
				+ "{\"wisesaying\": \"" + SAYINGS.get(1) + "\", \"who\": \"Benjamin Franklin\", \"keyword\": \"time\"}]}");
		// Both data files and the token file live in the same fresh folder.
		server = new ApiServer(data, new File(data, "fcm_tokens.jsonl")).start(0);
		// Both the API and the saying URL point at this one server.
		System.setProperty("reminder.api.url", server.getBaseUrl());
		System.setProperty("reminder.saying.url", server.getBaseUrl());
	}

	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper (where Retrofit posts its callbacks) until done, at most rounds times 50 ms. */
	private static void await(BooleanSupplier done, int rounds) throws InterruptedException {
		// The looper is idled before the check, so callbacks posted meanwhile run first. With
		// rounds 0 it idles once and returns, and with rounds 10 it idles 11 times and sleeps 500
		// ms.
		for (int i = 0; ; i++) {
			idle();
			// Returning after the last round does not fail; callers assert on whatever state they
			// find.
			if (done.getAsBoolean() || i >= rounds) return;
			Thread.sleep(50);
		}
	}

	private static IntentForResult awaitNotice(Activity main) throws InterruptedException {
		IntentForResult notice = awaitNotice(main, 100);
		assertNotNull("no notice popup", notice);
		return notice;
	}

	/** The PopupNotice the main screen started, or null when none came in time (other started screens are skipped). */
	private static IntentForResult awaitNotice(Activity main, int rounds) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		IntentForResult[] notice = new IntentForResult[1];
		await(() -> {
			IntentForResult next;
			// Drains the queue of intents started for a result until a PopupNotice shows up; the
			// other intents taken meanwhile are dropped and cannot be read again.
			while (notice[0] == null && (next = shadowOf(main).getNextStartedActivityForResult()) != null) {
				if (PopupNotice.class.getName().equals(next.intent.getComponent().getClassName())) notice[0] = next;
			}
			return notice[0] != null;
		}, rounds);
		return notice[0];
	}
}
