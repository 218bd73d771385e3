package com.pelrivik.reminder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelrivik.reminder.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the launcher does (the README's start command): Robolectric creates MApp, the
 * launcher intent opens MainActivity; the texts on screen are printed and the screen is written to
 * target/screen-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppLauncher {
	@Test
	public void start() throws Exception {
		Host.androidRetrofit();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		ShadowLooper.idleMainLooper();
		View screen = activity.getWindow().getDecorView();
		for (String text : Host.texts(screen)) System.out.println("screen: " + text);
		System.out.println("picture: " + Host.png(screen, "target/screen-main.png"));
	}
}
