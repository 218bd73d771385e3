package com.pelrivik.reminder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelrivik.reminder.stub.ApiServer;
import com.pelrivik.reminder.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Starts the app as the launcher does (the README's start command): the replacement web server
 * (stubs/server, data in stubs/data) runs in this process on a free port of 127.0.0.1 and the app's
 * two clients are pointed at it; Robolectric creates MApp, the launcher intent opens MainActivity;
 * the texts on screen are printed and the screen is written to target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {
	@Test
	public void start() throws Exception {
		ApiServer server = new ApiServer(new File("stubs/data"), new File("target/fcm_tokens.jsonl")).start(0);
		System.setProperty("reminder.api.url", server.getBaseUrl());
		System.setProperty("reminder.saying.url", server.getBaseUrl());
		System.out.println("server: " + server.getBaseUrl());
		try {
			Host.androidRetrofit();
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			// Two seconds of the main loop, as a user looks: Glide and the server calls finish.
			for (int i = 0; i < 100; i++) {
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
			View screen = activity.getWindow().getDecorView();
			for (String text : Host.texts(screen)) System.out.println("screen: " + text);
			System.out.println("picture: " + Host.png(screen, "target/screen-main.png"));
		} finally {
			System.clearProperty("reminder.api.url");
			System.clearProperty("reminder.saying.url");
			server.stop();
		}
	}
}
