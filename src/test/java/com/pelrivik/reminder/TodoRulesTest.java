package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.activity.RestoreActivity;
import com.pelrivik.reminder.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules under the to-do actions: sort orders, soft delete and restore, and the checks that refuse an action. */
@Config(qualifiers = "w411dp-h891dp")
public class TodoRulesTest extends AppTest {
	/**
	 * Grants the notification permission before building MainActivity and runs pending work. It
	 * then takes the first-run guide request off the queue, so later reads of the next started
	 * activity see only what the test itself triggers.
	 */
	static MainActivity start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		shadowOf(main).getNextStartedActivityForResult(); // the first-run guide
		return main;
	}

	static DBManager db() {
		return MApp.getMAppContext().getDatabase();
	}

	/** One column of every row of the cursor, which is closed. */
	static List<String> column(Cursor cursor, int index) {
		List<String> out = new ArrayList<>();
		while (cursor.moveToNext()) out.add(cursor.getString(index));
		cursor.close();
		return out;
	}

	@Test
	public void sortOrdersReadOnlyActiveRowsOfTheCategory() {
		int home = (int) db().createCategory("Home", 1);
		db().createTodo(home, 0, null, "Water plants", "", "2024-03-01 08:00:00", 6);
		long rent = db().createTodo(home, 0, null, "Pay rent", "", "2024-03-03 08:00:00", 7);
		db().createTodo(home, 0, null, "Fix bike", "", "2024-03-02 08:00:00", 8);
		long note = db().createTodo(home, 0, null, "Old note", "", "2024-03-04 08:00:00", 9);
		// Completes Pay rent, so it is the one row whose column 6 reads 1 in sorts 3 and 4 below.
		db().updateTodo((int) rent, -1, -1, null, null, null, 1, "2024-03-05 08:00:00", -1, -1L);
		db().deleteTodo((int) note, home, "2024-03-06 08:00:00");

		// Sort 0 follows the date strings passed to createTodo, latest first: Pay rent, then Fix
		// bike, then Water plants. Sort 1 is the reverse. The order values 6, 7 and 8 would have
		// put Fix bike first, so the date decides.
		assertEquals(Arrays.asList("Pay rent", "Fix bike", "Water plants"), column(db().fetchTodoSort(home, 0), 4));
		assertEquals(Arrays.asList("Water plants", "Fix bike", "Pay rent"), column(db().fetchTodoSort(home, 1), 4));
		assertEquals(Arrays.asList("0", "0", "1"), column(db().fetchTodoSort(home, 3), 6));
		assertEquals(Arrays.asList("1", "0", "0"), column(db().fetchTodoSort(home, 4), 6));
		// Category -1 reads across all categories: 5 guide rows plus the 3 live Home rows make 8.
		// Old note is left out because it was deleted.
		assertEquals(8, column(db().fetchTodoSort(-1, 0), 0).size());
	}

	@Test
	public void softDeleteHidesRowUntilRestoredOrDeletedForGood() {
		db().deleteTodo(2, 1, "2024-01-01 10:00:00");
		db().deleteTodo(4, 1, "2024-01-02 10:00:00");

		assertEquals(Arrays.asList("1", "3", "5"), column(db().fetchTodo(1), 0));
		assertEquals(3, db().numOfTodo(1));
		assertEquals(3, db().numOfTodo(-1));
		// Deleted rows come back latest deletion first, and to-do 4 has the later delete date.
		assertEquals(Arrays.asList("4", "2"), column(db().fetchDeletedTodos(), 0));

		db().deleteTodoCompletely(2);
		assertEquals(Arrays.asList("4"), column(db().fetchDeletedTodos(), 0));
		// deleteTodoCompletely removes the row itself. The soft-deleted to-do 4 stays in the table
		// and only drops out of the live queries.
		assertEquals(Arrays.asList("1", "3", "4", "5"), rows("SELECT Todo_ID FROM TodoData ORDER BY Todo_ID"));
	}

	@Test
	public void deletedToDoOfRemovedCategoryIsNotOfferedForRestore() {
		int home = (int) db().createCategory("Home", 1);
		int water = (int) db().createTodo(home, 0, null, "Water plants", "", "2024-03-01 08:00:00", 6);
		db().deleteTodo(water, home, "2024-03-02 08:00:00");
		db().deleteTodo(3, 1, "2024-03-03 08:00:00");
		// Removing Home after its to-do was soft-deleted leaves that row without a category, so
		// RestoreActivity must list only to-do 3.
		db().deleteCategory(home);

		RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
		idle();
		RecyclerView deleted = restore.findViewById(R.id.listMemo);
		assertEquals(1, deleted.getAdapter().getItemCount());
		// The row's first text is the to-do's contents, read back from the table.
		assertEquals(rows("SELECT Todo_Contents FROM TodoData WHERE Todo_ID=3"), Host.texts(deleted.getChildAt(0)).subList(0, 1));
	}

	@Test
	public void deleteCompletedAnsweredCloseDeletesNothing() {
		MainActivity main = start();
		db().updateTodo(3, -1, -1, null, null, null, 1, "2024-01-01 10:00:00", -1, -1L);

		IntentForResult ask = click(main, R.id.btnDelete);
		PopupSelection selection = open(PopupSelection.class, ask);
		// The second button is the close answer of this popup.
		selection.findViewById(R.id.btnPopupSecond).performClick();
		answer(main, ask, selection);

		// State 1 marks a live row, while a soft delete writes 9, so the completed to-do 3 was
		// left untouched.
		assertEquals(Arrays.asList("1"), rows("SELECT State FROM TodoData WHERE Todo_ID=3"));
		assertEquals(5, ((RecyclerView) main.findViewById(R.id.listTodo)).getAdapter().getItemCount());
	}

	@Test
	public void addWithoutAnyCategoryOpensNoInput() {
		MainActivity main = start();
		db().deleteCategory(1);
		main.refreshData();

		// With no category left, the add button shows a toast instead of opening the input popup,
		// and the empty-list guide stays visible.
		main.findViewById(R.id.btnLockAdd).performClick();
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(main.getString(R.string.main_no_category), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.textGuide).getVisibility());
	}

	@Test
	public void backPressOffTheReviewCountClosesAtOnce() {
		MainActivity main = start();
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		assertTrue(main.isFinishing());
		assertEquals(1, MApp.getMAppContext().getDataManager().getPrefInteger("review_count_nv", 0));
		assertTrue(widgetRefreshed());
	}
}
