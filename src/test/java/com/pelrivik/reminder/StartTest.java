package com.pelrivik.reminder;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.pelrivik.reminder.view.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@Config(qualifiers = "w411dp-h891dp")
public class StartTest extends AppTest {
	@Test
	public void freshInstallShowsGuideCategoryAndToDos() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		List<String> texts = texts(activity);
		assertTrue(texts.toString(), texts.contains(context.getString(R.string.guide_basic_category) + " (5)"));
		for (int id : new int[]{R.string.guide_todo_1, R.string.guide_todo_2, R.string.guide_todo_3,
				R.string.guide_todo_4, R.string.guide_todo_5}) {
			assertTrue(texts.toString(), texts.contains(context.getString(id)));
		}
	}
}
