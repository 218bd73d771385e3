/*
 * Sends push intents the way Play services would, lets firebase-messaging's receiver handle them,
 * then builds FCMService from the service start the receiver asked Android for. Both steps run on
 * Firebase's own threads, so await alternates looper idles with sleeps until the notification is
 * posted. Every push cancels all notifications first, so posted() only finds the notification for
 * that push. A new token skips this path and goes to onNewToken directly.
 */
package com.pelrivik.reminder.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelrivik.reminder.AppTest;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Push messages: Play services broadcasts a message to firebase-messaging's receiver, which asks
 * Android to start the app's MESSAGING_EVENT service, FCMService. A new token goes to FCMService
 * directly.
 */
public class PushTest extends AppTest {
	private Application app;
	/** Firebase drops a message id it has seen, in any test of this run. */
	private static int messages;

	@Before
	public void findApp() {
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void dataMessageBecomesANotificationThatOpensTheApp() throws Exception {
		// A data message: title and body travel as plain extras.
		push("title", "Weekend plan", "body", "Three to-dos wait for you.");

		Notification posted = posted();
		assertEquals(app.getString(R.string.app_label) + app.getString(R.string.channel_fcm_id), posted.getChannelId());
		assertEquals("Weekend plan", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Three to-dos wait for you.", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationMessageBecomesANotification() throws Exception {
		// "gcm.n.e" set to "1" marks a notification message, whose title and body travel under the
		// gcm.n keys.
		push("gcm.n.e", "1", "gcm.n.title", "New version", "gcm.n.body", "Update for the new widget.");

		assertEquals("New version", posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Update for the new widget.", posted().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void missingTitleOrBodyFallsBackToAppNameAndDefaultText() throws Exception {
		// A push with no pairs carries neither title nor body, so both fall back.
		push();
		assertEquals(app.getString(R.string.app_name), posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.alarm_default_todo), posted().extras.getString(Notification.EXTRA_TEXT));

		// With only a body, the title still falls back to the app name while the body is kept.
		push("gcm.n.e", "1", "gcm.n.body", "Only a body");
		assertEquals(app.getString(R.string.app_name), posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Only a body", posted().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void newTokenIsStored() {
		// The token is stored in fcm_value and fcm_registration is set, so the token is sent on a
		// later resume.
		Robolectric.buildService(FCMService.class).create().get().onNewToken("token-1234");

		assertEquals("token-1234", MApp.getMAppContext().getDataManager().getPrefString("fcm_value", ""));
		assertTrue(MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false));
	}

	/**
	 * Sends a high-priority push as Play services does, then starts the service that Android is
	 * asked to start and waits for its notification; both steps run on Firebase's own threads.
	 */
	private void push(String... pairs) throws InterruptedException {
		// setPackage confines the broadcast to this app, and FLAG_RECEIVER_FOREGROUND marks it
		// high priority.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
				.putExtra("from", "1234567890").putExtra("google.message_id", "0:" + ++messages);
		for (int i = 0; i < pairs.length; i += 2) push.putExtra(pairs[i], pairs[i + 1]);
		// Clearing first makes posted() return null until the new push's notification arrives.
		notifications().cancelAll();
		app.sendBroadcast(push);
		Intent start;
		do { // the receiver also sends Play services its own requests
			// peek leaves the start in the queue, and the loop keeps reading starts until one
			// names this app's package.
			await(() -> shadowOf(app).peekNextStartedService() != null);
			assertNotNull("no service start was asked for", start = shadowOf(app).getNextStartedService());
		} while (!app.getPackageName().equals(start.getPackage()));
		assertEquals(FCMService.class.getName(), start.getComponent().getClassName());
		// startCommand hands the intent to FCMService, which handles the message on Firebase's
		// executor, hence the wait that follows.
		Robolectric.buildService(FCMService.class, start).create().startCommand(0, 1);
		await(() -> posted() != null);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds; a timeout does not fail here, and the
		// callers' asserts catch it.
		for (int wait = 0; wait < 100 && !done.getAsBoolean(); wait++) {
			idle();
			Thread.sleep(50);
		}
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification posted() {
		// The id under which FCMService posts its notification.
		return shadowOf(notifications()).getNotification(45732);
	}
}
