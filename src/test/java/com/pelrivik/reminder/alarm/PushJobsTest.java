package com.pelrivik.reminder.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivik.reminder.AppTest;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages: Firebase hands a received message and a new token to the app's registered
 * FCMService.
 */
public class PushJobsTest extends AppTest {
	private Application app;
	private FCMService fcm;

	@Before
	public void createService() {
		app = RuntimeEnvironment.getApplication();
		fcm = Robolectric.buildService(FCMService.class).create().get();
	}

	@Test
	public void dataMessageBecomesANotificationThatOpensTheApp() {
		fcm.onMessageReceived(message("title", "Weekend plan", "body", "Three to-dos wait for you."));

		Notification posted = posted();
		assertEquals(app.getString(R.string.app_label) + app.getString(R.string.channel_fcm_id), posted.getChannelId());
		assertEquals("Weekend plan", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Three to-dos wait for you.", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(MainActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationMessageBecomesANotification() {
		fcm.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "New version", "gcm.n.body", "Update for the new widget."));

		assertEquals("New version", posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Update for the new widget.", posted().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void missingTitleOrBodyFallsBackToAppNameAndDefaultText() {
		fcm.onMessageReceived(message());
		assertEquals(app.getString(R.string.app_name), posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.alarm_default_todo), posted().extras.getString(Notification.EXTRA_TEXT));

		fcm.onMessageReceived(message("gcm.n.e", "1", "gcm.n.body", "Only a body"));
		assertEquals(app.getString(R.string.app_name), posted().extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Only a body", posted().extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void newTokenIsStored() {
		fcm.onNewToken("token-1234");

		assertEquals("token-1234", MApp.getMAppContext().getDataManager().getPrefString("fcm_value", ""));
		assertTrue(MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false));
	}

	/** A received message as Firebase builds it from the pushed key-value pairs. */
	private static RemoteMessage message(String... pairs) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
		return new RemoteMessage(bundle);
	}

	private Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(45732);
	}
}
