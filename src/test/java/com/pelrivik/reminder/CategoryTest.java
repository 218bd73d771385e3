/*
 * Tests category management through MainActivity and its chain of popups, checking both the screen
 * and the rows read back from DBManager. Each popup is built from the intent its caller started,
 * and open() records that intent in `started`. back() returns a finished popup's result on that
 * same intent, even when popups nest (PopupCategoryEdit opening PopupCategoryEditName or
 * PopupSelection). Drags call CategoryTouchHelperCallback.onMove directly. Data a test needs is
 * written through DBManager before start(), next to the guide category (id 1) with its five
 * to-dos.
 */
package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.container.list.CategoryEditListViewHolder;
import com.pelrivik.reminder.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.popup.PopupCategoryAdd;
import com.pelrivik.reminder.view.popup.PopupCategoryEdit;
import com.pelrivik.reminder.view.popup.PopupCategoryEditName;
import com.pelrivik.reminder.view.popup.PopupCategorySelect;
import com.pelrivik.reminder.view.popup.PopupSelectCategory;
import com.pelrivik.reminder.view.popup.PopupSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Categories: pick a tab or the category line, add, rename, reorder and delete. */
@Config(qualifiers = "w411dp-h891dp")
public class CategoryTest extends AppTest {
	/**
	 * Intents of built popups whose results have not been returned yet; back() removes each one it
	 * answers.
	 */
	private final List<Intent> started = new ArrayList<>();

	@Test
	public void addTwoCategoriesFromTabsThenPickATab() {
		// 0 selects tab mode.
		MainActivity main = start(0);

		for (String name : new String[]{"Work", "Home"}) {
			main.findViewById(R.id.btnEditCategory).performClick();
			Activity select = open(main, PopupCategorySelect.class);
			select.findViewById(R.id.btnCategoryAdd).performClick();
			back(main, select);
			Activity add = open(main, PopupCategoryAdd.class);
			if (name.equals("Work")) {
				// An empty name is refused: the popup stays open with the length message.
				add.findViewById(R.id.btnConfirm).performClick();
				assertFalse(add.isFinishing());
				assertEquals(add.getString(R.string.category_add_err_name_length), ShadowToast.getTextOfLatestToast());
			}
			((EditText) add.findViewById(R.id.editCategory)).setText(name);
			add.findViewById(R.id.btnConfirm).performClick();
			back(main, add);
			assertEquals(main.getString(R.string.category_add_complete), ShadowToast.getTextOfLatestToast());
		}
		// The new categories take ids 2 and 3 after the guide's 1, and both tabs count no to-dos.
		assertEquals(Arrays.asList("1 Guide", "2 Work", "3 Home"), categories());
		assertEquals(Arrays.asList("All (5)", "Guide (5)", "Work (0)", "Home (0)"), tabs(main));
		assertEquals(0, todoList(main).getAdapter().getItemCount());

		// Tapping the Guide tab stores its id, 1, in selected_category and lists its five to-dos.
		tab(main, "Guide (5)").performClick();
		idle();
		assertEquals(1, MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
		assertEquals(5, todoList(main).getAdapter().getItemCount());
		assertTrue(Host.texts(todoList(main)).contains(main.getString(R.string.guide_todo_1)));
	}

	@Test
	public void categoryLinePicksACategoryInTextMode() {
		DBManager db = MApp.getMAppContext().getDatabase();
		int work = (int) db.createCategory("Work", db.getNextCategoryOrder());
		db.createTodo(work, 0, "", "Report", "", "2024-01-01 10:00:00", db.getNextTodoOrder());
		MainActivity main = start(1);
		View line = main.findViewById(R.id.textCategory);
		// "All (6)" counts the five guide to-dos plus Report.
		assertEquals(Arrays.asList("All (6)"), Host.texts(line));

		line.performClick();
		Activity select = open(main, PopupSelectCategory.class);
		RecyclerView list = select.findViewById(R.id.listEdit);
		assertEquals(Arrays.asList("All", "Guide", "Work"), Host.texts(list));
		// Position 2 is Work, after "All" and "Guide".
		list.findViewHolderForAdapterPosition(2).itemView.performClick();
		back(main, select);

		assertEquals(work, MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
		assertEquals(Arrays.asList("Work (1)"), Host.texts(line));
		assertEquals(Arrays.asList("Report"), Host.texts(todoList(main)));
	}

	@Test
	public void editRenamesReordersAndDeletesWithItsToDos() {
		DBManager db = MApp.getMAppContext().getDatabase();
		int work = (int) db.createCategory("Work", db.getNextCategoryOrder());
		int home = (int) db.createCategory("Home", db.getNextCategoryOrder());
		db.createTodo(work, 0, "", "Report", "", "2024-01-01 10:00:00", db.getNextTodoOrder());
		db.createTodo(home, 0, "", "Dishes", "", "2024-01-01 10:00:00", db.getNextTodoOrder());
		db.deleteTodo((int) db.createTodo(work, 0, "", "Old report", "", "2024-01-01 10:00:00", db.getNextTodoOrder()), 0, "2024-01-02 10:00:00");
		MainActivity main = start(0);

		PopupCategoryEdit edit = openEdit(main);
		RecyclerView list = edit.findViewById(R.id.listEdit);
		assertEquals(Arrays.asList("Guide", "Work", "Home"), names(list));
		rename(edit, 1, "Office");
		assertEquals("Office", db.getCategoryName(work));
		// Drags 2→1 and then 1→0 move Home to the top: [Guide, Office, Home], then [Guide, Home,
		// Office], then [Home, Guide, Office].
		drag(list, 2, 1);
		drag(list, 1, 0);
		assertEquals(Arrays.asList("Home", "Guide", "Office"), names(list));
		// A row bound while dragging hides its buttons; once the drag ends, a rebind shows them.
		CategoryEditListViewHolder dragged = (CategoryEditListViewHolder) list.findViewHolderForAdapterPosition(2);
		dragged.setData(dragged.categoryData, true, edit);
		list.getAdapter().notifyDataSetChanged();
		idle();
		for (int i = 0; i < 3; i++) assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.btnDelete).getVisibility());
		// Removes Office from the list only; the database changes after the delete is confirmed.
		row(list, 2).findViewById(R.id.btnDelete).performClick();
		idle();
		assertEquals(Arrays.asList("Home", "Guide"), names(list));
		confirmDelete(edit, true);
		back(main, edit);

		// Office (id 2) is gone with Report and Old report, while Home keeps id 3 and the new
		// order.
		assertEquals(Arrays.asList("3 Home", "1 Guide"), categories());
		// "All (6)" is the five guide to-dos plus Dishes.
		assertEquals(Arrays.asList("All (6)", "Home (1)", "Guide (5)"), tabs(main));
		assertFalse(todoTexts().contains("Report"));
		assertFalse("a deleted to-do of the deleted category stays restorable", todoTexts().contains("Old report"));
		assertTrue(todoTexts().contains("Dishes"));
	}

	@Test
	public void closingTheDeleteConfirmKeepsTheCategoryAndItsToDos() {
		DBManager db = MApp.getMAppContext().getDatabase();
		int work = (int) db.createCategory("Work", db.getNextCategoryOrder());
		db.createTodo(work, 0, "", "Report", "", "2024-01-01 10:00:00", db.getNextTodoOrder());
		MainActivity main = start(0);

		PopupCategoryEdit edit = openEdit(main);
		RecyclerView list = edit.findViewById(R.id.listEdit);
		row(list, 1).findViewById(R.id.btnDelete).performClick();
		// The second button closes the confirm without deleting, and the edit popup stays open.
		// btnClose then leaves without saving.
		confirmDelete(edit, false);
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.btnClose).performClick();
		back(main, edit);

		assertEquals(Arrays.asList("1 Guide", "2 Work"), categories());
		assertTrue(todoTexts().contains("Report"));
	}

	@Test
	public void saveWithoutDeletesRewritesTheOrderFromTheList() {
		DBManager db = MApp.getMAppContext().getDatabase();
		// Orders with gaps, as adds after deletes leave them: Save numbers the rows 0, 1, 2.
		db.createCategory("Work", 7);
		db.createCategory("Home", 9);
		MainActivity main = start(0);

		PopupCategoryEdit edit = openEdit(main);
		RecyclerView list = edit.findViewById(R.id.listEdit);
		// Drag 0→1 gives [Work, Guide, Home], and drag 1→2 gives [Work, Home, Guide]. Save then
		// stores orders 0, 1 and 2 in that sequence.
		drag(list, 0, 1);
		drag(list, 1, 2);
		edit.findViewById(R.id.btnConfirm).performClick();
		back(main, edit);

		assertEquals(Arrays.asList("2 Work 0", "3 Home 1", "1 Guide 2"), orders());
		assertEquals(Arrays.asList("All (5)", "Work (0)", "Home (0)", "Guide (5)"), tabs(main));
	}

	@Test
	public void aRenameAfterADragLeavesTheDeletedRowMarkedForDeletion() {
		DBManager db = MApp.getMAppContext().getDatabase();
		int work = (int) db.createCategory("Work", db.getNextCategoryOrder());
		int home = (int) db.createCategory("Home", db.getNextCategoryOrder());
		db.createTodo(work, 0, "", "Report", "", "2024-01-01 10:00:00", db.getNextTodoOrder());
		MainActivity main = start(0);

		PopupCategoryEdit edit = openEdit(main);
		RecyclerView list = edit.findViewById(R.id.listEdit);
		// The drags give [Home, Guide, Work], the rename makes row 0 House, and the delete removes
		// row 1, which is Guide.
		drag(list, 2, 1);
		drag(list, 1, 0);
		rename(edit, 0, "House");
		row(list, 1).findViewById(R.id.btnDelete).performClick();
		idle();
		assertEquals(Arrays.asList("House", "Work"), names(list));
		confirmDelete(edit, true);
		back(main, edit);

		// Guide and its to-dos are deleted, not the row that sat at that position before the
		// drags. House keeps Home's id.
		assertEquals(Arrays.asList(home + " House", work + " Work"), categories());
		assertFalse(todoTexts().contains(main.getString(R.string.guide_todo_1)));
		assertTrue(todoTexts().contains("Report"));
	}

	/** MainActivity in tab mode (0) or text mode (1), past the start-up guide. */
	private MainActivity start(int categoryType) {
		// Stored before MainActivity is built, so the screen starts in the given mode.
		MApp.getMAppContext().getDataManager().setPrefInteger("category_type", categoryType);
		return startPastGuide();
	}

	/** Builds the popup that from started for a result; back() returns its result. */
	private <T extends Activity> T open(Activity from, Class<T> popup) {
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(popup.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(popup, intent).setup().get();
		started.add(intent);
		idle();
		return activity;
	}

	private void back(Activity to, Activity popup) {
		assertTrue(popup.isFinishing());
		// Searches from the newest intent back to the last one whose class matches the popup, so
		// an older caller's intent is skipped while a nested popup is answered.
		int index = started.size() - 1;
		while (!started.get(index).getComponent().getClassName().equals(popup.getClass().getName())) index--;
		shadowOf(to).receiveResult(started.remove(index), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		idle();
	}

	private PopupCategoryEdit openEdit(MainActivity main) {
		main.findViewById(R.id.btnEditCategory).performClick();
		Activity select = open(main, PopupCategorySelect.class);
		select.findViewById(R.id.btnCategoryManage).performClick();
		back(main, select);
		return open(main, PopupCategoryEdit.class);
	}

	/** Taps the row, refuses an empty name once, then saves the new one. */
	private void rename(PopupCategoryEdit edit, int position, String name) {
		// Tapping the row's layoutCategoryList opens PopupCategoryEditName for that category.
		row(edit.findViewById(R.id.listEdit), position).findViewById(R.id.layoutCategoryList).performClick();
		Activity rename = open(edit, PopupCategoryEditName.class);
		EditText field = rename.findViewById(R.id.editCategory);
		// An empty name leaves the popup open, and only then is the real name saved.
		field.setText("");
		rename.findViewById(R.id.btnConfirm).performClick();
		assertFalse(rename.isFinishing());
		field.setText(name);
		rename.findViewById(R.id.btnConfirm).performClick();
		back(edit, rename);
	}

	private void confirmDelete(PopupCategoryEdit edit, boolean ok) {
		// Because rows were deleted, Save first opens PopupSelection. The first button confirms
		// the delete and the second declines it.
		edit.findViewById(R.id.btnConfirm).performClick();
		Activity confirm = open(edit, PopupSelection.class);
		assertTrue(texts(confirm).contains(edit.getString(R.string.category_delete_guide)));
		confirm.findViewById(ok ? R.id.btnPopupFirst : R.id.btnPopupSecond).performClick();
		back(edit, confirm);
	}

	/** One step of a drag, as ItemTouchHelper reports it to the list's callback. */
	private static void drag(RecyclerView list, int from, int to) {
		// A new callback wraps the list's adapter, which must implement OnItemMoveListener, and
		// reports a single move from one position to the other.
		new CategoryTouchHelperCallback((CategoryTouchHelperCallback.OnItemMoveListener) list.getAdapter())
				.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to));
		idle();
	}

	private static View row(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static List<String> names(RecyclerView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			// Takes the first text of each row's textContents. Each row must be bound, since a
			// missing view holder is null.
			out.add(Host.texts(row(list, i).findViewById(R.id.textContents)).get(0));
		}
		return out;
	}

	private static RecyclerView todoList(MainActivity main) {
		return main.findViewById(R.id.listTodo);
	}

	private static List<String> tabs(MainActivity main) {
		return Host.texts(main.findViewById(R.id.listCategory));
	}

	private static View tab(MainActivity main, String text) {
		RecyclerView list = main.findViewById(R.id.listCategory);
		// Searches only the tabs that are laid out as children.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Host.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError(text + " not in " + tabs(main));
	}

	/** "id name" of each category row, in the stored order. */
	private static List<String> categories() {
		List<String> out = new ArrayList<>();
		// Cuts the order off at the last space, so a category name that contains spaces stays
		// whole.
		for (String row : orders()) out.add(row.substring(0, row.lastIndexOf(' ')));
		return out;
	}

	private static List<String> orders() {
		List<String> out = new ArrayList<>();
		Cursor c = MApp.getMAppContext().getDatabase().fetchAllCategory();
		while (c.moveToNext()) out.add(c.getInt(0) + " " + c.getString(1) + " " + c.getInt(2));
		c.close();
		return out;
	}

	/** The texts of the shown and the restorable to-do rows. */
	private static List<String> todoTexts() {
		List<String> out = new ArrayList<>();
		for (Cursor c : new Cursor[]{MApp.getMAppContext().getDatabase().fetchTodo(-1), MApp.getMAppContext().getDatabase().fetchDeletedTodos()}) {
			while (c.moveToNext()) out.add(c.getString(4));
			c.close();
		}
		return out;
	}
}
