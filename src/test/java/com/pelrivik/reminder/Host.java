package com.pelrivik.reminder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the phone does for the app and Robolectric does not: Retrofit's Android platform (callbacks on
 * the main thread, chosen on a phone from java.vm.name "Dalvik"), and reading or drawing a screen.
 */
public final class Host {
	private Host() {}

	/**
	 * Ends the app's process between tests: on a phone each start begins with fresh static fields,
	 * while Robolectric keeps one class loader, so the singletons of the last test are dropped here.
	 */
	public static void endProcess() throws Exception {
		Object database = field("com.pelrivik.reminder.manager.DBManager", "database").get(null);
		if (database != null) database.getClass().getMethod("close").invoke(database);
		String[][] singletons = {
				{"com.pelrivik.reminder.manager.DataManager", "m_instance"},
				{"com.pelrivik.reminder.manager.DataManager", "categoryData"},
				{"com.pelrivik.reminder.manager.DataManager", "todoData"},
				{"com.pelrivik.reminder.manager.UtilManager", "m_instance"},
				{"com.pelrivik.reminder.alarm.NotificationHelper", "aInstance"},
				{"com.pelrivik.reminder.alarm.AlarmController", "aInstance"},
				{"com.pelrivik.reminder.network.RManager.RetrofitManager", "m_instance"},
				{"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}};
		for (String[] singleton : singletons) field(singleton[0], singleton[1]).set(null, null);
		field("com.pelrivik.reminder.service.ScreenReceiver", "is_call_alarm").set(null, false);
	}

	private static Field field(String className, String name) throws Exception {
		Field field = Class.forName(className).getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Call before the app's first Retrofit use, inside the Robolectric sandbox. */
	public static void androidRetrofit() throws ClassNotFoundException {
		String vm = System.getProperty("java.vm.name");
		System.setProperty("java.vm.name", "Dalvik");
		try {
			Class.forName("retrofit2.Platform");
		} finally {
			System.setProperty("java.vm.name", vm);
		}
	}

	/** The texts of the shown TextViews (buttons included), in layout order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
		}
	}

	/** Draws the view as a PNG file (real pixels under Robolectric's native graphics mode). */
	public static File png(View view, String path) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
