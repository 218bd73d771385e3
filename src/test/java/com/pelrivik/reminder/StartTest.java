/*
 * Checks the app's first start against the database bundled in its assets. One test launches the
 * app and finds the guide category with its five to-dos. The other makes the copy fail by hiding
 * the assets, then checks that no database file is left behind and that the next open copies the
 * bundle again.
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.manager.Definition;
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
		// The category tab shows the name followed by the number of its to-dos in brackets.
		assertTrue(texts.toString(), texts.contains(context.getString(R.string.guide_basic_category) + " (5)"));
		for (int id : new int[]{R.string.guide_todo_1, R.string.guide_todo_2, R.string.guide_todo_3,
				R.string.guide_todo_4, R.string.guide_todo_5}) {
			assertTrue(texts.toString(), texts.contains(context.getString(id)));
		}
	}

	@Test
	public void aFailedCopyOfTheBundledDatabaseLeavesNoFileSoTheNextStartCopiesIt() {
		Context context = RuntimeEnvironment.getApplication();
		MApp.getMAppContext().closeDatabase();
		context.deleteDatabase(Definition.DB_NAME);
		// The system's assets hold none of the app's own files, so copying the bundled database
		// has nothing to read and fails.
		Context withoutAssets = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};

		assertThrows(Error.class, () -> DBManager.getInstance(withoutAssets).open());
		// If a part-written file were left here, the next open could take it for an existing
		// database and skip the copy.
		assertFalse(context.getDatabasePath(Definition.DB_NAME).exists());
		DBManager.getInstance(withoutAssets).close();

		// Asking for the database again, with the real assets, copies the bundle, so guide
		// category 1 has its five to-dos again.
		assertEquals(5, MApp.getMAppContext().getDatabase().numOfTodo(1));
	}
}
