package com.pelrivik.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.activity.RestoreActivity;
import com.pelrivik.reminder.view.activity.SettingGuideActivity;
import com.pelrivik.reminder.view.popup.PopupNotice;
import com.pelrivik.reminder.view.popup.PopupSelectCategory;
import com.pelrivik.reminder.view.popup.PopupSelection;
import com.pelrivik.reminder.view.popup.PopupSettingOthers;
import com.pelrivik.reminder.view.popup.PopupSortTodo;
import com.pelrivik.reminder.view.popup.PopupTodoInput;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The to-do actions of the main screen, each started from MainActivity as a user does and followed
 * through the popup the app opens, its result, the database and the list on screen. The fresh
 * install holds the guide category (id 1) and guide to-dos 1 to 5, shown in that order.
 */
@Config(qualifiers = "w411dp-h891dp")
public class TodoTest extends AppTest {
	/**
	 * Set by start. Every helper below reads the activity from here, so each test calls start
	 * before anything else.
	 */
	MainActivity main;
	/** The first-run guide MainActivity opens at start (overlay permission is off here). */
	IntentForResult guide;

	MainActivity start() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		guide = shadowOf(main).getNextStartedActivityForResult();
		return main;
	}

	RecyclerView list() {
		return main.findViewById(R.id.listTodo);
	}

	/**
	 * Runs queued main-thread work first, so the texts come from rows laid out after the latest
	 * change.
	 */
	List<String> shown() {
		idle();
		return Host.texts(list());
	}

	/**
	 * n counts from 1, matching the numbering of the guide strings. 0 or anything above 5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	String guideText(int n) {
		return main.getString(new int[]{R.string.guide_todo_1, R.string.guide_todo_2, R.string.guide_todo_3,
				R.string.guide_todo_4, R.string.guide_todo_5}[n - 1]);
	}

	/**
	 * Looks up by adapter position, not child index. It returns null when no view is laid out for
	 * that position.
	 */
	RecyclerView.ViewHolder row(int position) {
		idle();
		return list().findViewHolderForAdapterPosition(position);
	}

	/**
	 * Sets the date on the picker and presses its positive button, so the popup receives the day
	 * through its own dialog listener.
	 */
	void pickDate(PopupTodoInput input, Calendar day) {
		input.findViewById(R.id.btnDateSetting).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(); // the dialog hands its button click to the main looper
	}

	/**
	 * Matches the whole tab label, bracketed count included. Only tabs laid out as children are
	 * searched, and the error lists the labels that were found.
	 */
	void tapCategoryTab(String label) {
		idle();
		RecyclerView tabs = main.findViewById(R.id.listCategory);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (Host.texts(tabs.getChildAt(i)).contains(label)) {
				tabs.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(label + " not in " + Host.texts(tabs));
	}

	@Test
	public void addSavesToDoUnderItsCategoryAndTotal() {
		start();
		MApp.getMAppContext().getDatabase().createCategory("Work", 1);
		main.refreshData();

		IntentForResult add = click(main, R.id.btnLockAdd);
		PopupTodoInput input = open(PopupTodoInput.class, add);
		// Confirming with no text is refused: the title guide toast appears and the popup stays
		// open.
		input.findViewById(R.id.btnConfirm).performClick();
		assertEquals(main.getString(R.string.todo_input_title_guide), ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		((EditText) input.findViewById(R.id.editTodo)).setText("Buy milk");
		// Each optional section is tapped open before its field is filled, as a user would do it.
		input.findViewById(R.id.layoutMemo).performClick();
		((EditText) input.findViewById(R.id.editMemo)).setText("two litres");
		input.findViewById(R.id.layoutDate).performClick();
		input.findViewById(R.id.layoutSelectDate).performClick();
		Calendar day = Calendar.getInstance();
		day.set(2030, Calendar.MAY, 17);
		pickDate(input, day);
		input.findViewById(R.id.btnTimeSetting).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult pick = click(input, R.id.btnCategory);
		PopupSelectCategory categories = open(PopupSelectCategory.class, pick);
		RecyclerView categoryRows = categories.findViewById(R.id.listEdit);
		// The second child of the category list is the Work category created above, and clicking
		// that row picks it.
		assertEquals(Arrays.asList("Work"), Host.texts(categoryRows.getChildAt(1)));
		categoryRows.getChildAt(1).performClick();
		answer(input, pick, categories);
		assertTrue(texts(input).contains("Work"));
		input.findViewById(R.id.btnConfirm).performClick();
		answer(main, add, input);

		// substr cuts the stored date after the minutes, so the check covers the picked day and
		// time only.
		List<String> saved = rows("SELECT Category_ID, Todo_Type, substr(Todo_Date, 1, 16), Todo_Memo, Complete, State"
				+ " FROM TodoData WHERE Todo_Contents='Buy milk'");
		// In order: category 2 (Work), type 1 from the date choice, the picked day and time, the
		// memo, Complete 0 and State 1 for a live row.
		assertEquals(Arrays.asList("2|1|2030-05-17 09:30|two litres|0|1"), saved);
		// After saving, the main list shows the Work category, whose single row reads the
		// formatted date line, the text and the memo.
		assertEquals(Arrays.asList("Friday, May 17, 09:30", "Buy milk", "two litres"), shown());
		assertTrue(Host.texts(main.findViewById(R.id.listCategory)).contains("Work (1)"));
		// The total tab counts 6, the five guide to-dos plus the new one. The new row comes first,
		// so its contents are the second text, after its date line.
		tapCategoryTab(main.getString(R.string.main_total) + " (6)");
		assertEquals("Buy milk", shown().get(1));
		assertEquals(6, list().getAdapter().getItemCount());
	}

	@Test
	public void doubleTapOpensFilledInputAndSaveUpdatesRow() {
		start();
		View target = list().getChildAt(1);
		// Both down-up pairs land at the centre of the second row. The second down comes 150 ms
		// after the first, well inside the platform's 300 ms double-tap timeout.
		float x = target.getLeft() + target.getWidth() / 2f, y = target.getTop() + target.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		list().dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		// A double tap opens the input popup for that row, so its text field arrives already
		// filled with guide to-do 2.
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();

		PopupTodoInput input = open(PopupTodoInput.class, edit);
		EditText text = input.findViewById(R.id.editTodo);
		assertEquals(guideText(2), text.getText().toString());
		text.setText("Call the plumber");
		input.findViewById(R.id.layoutDate).performClick();
		input.findViewById(R.id.layoutSelectDDay).performClick();
		Calendar inThreeDays = Calendar.getInstance();
		inThreeDays.add(Calendar.DAY_OF_MONTH, 3);
		pickDate(input, inThreeDays);
		input.findViewById(R.id.btnConfirm).performClick();
		answer(main, edit, input);

		assertEquals(Arrays.asList("1|2|Call the plumber|4"),
				rows("SELECT Category_ID, Todo_Type, Todo_Contents, Todo_Order FROM TodoData WHERE Todo_ID=2"));
		// A D-day row three days ahead shows D-3 before its text.
		assertEquals(Arrays.asList("D-3", "Call the plumber"), Host.texts(row(1).itemView));
		assertEquals(5, list().getAdapter().getItemCount());
	}

	@Test
	public void swipeRightCompletesThenReopensWithVibration() throws Exception {
		start();
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		// onSwiped is called on the list's touch callback directly. A RIGHT swipe toggles
		// completion of the swiped row.
		touchCallback(main).onSwiped(row(0), ItemTouchHelper.RIGHT);

		assertEquals(1, rows("SELECT Todo_ID FROM TodoData WHERE Todo_ID=1 AND Complete=1 AND Complete_Date IS NOT NULL").size());
		TextView contents = row(0).itemView.findViewById(R.id.textTodoContents);
		assertEquals(UtilManager.getColor(main, R.color.color_gray_transparent), contents.getCurrentTextColor());
		// Vibration starts switched on, so completing vibrates for 100 ms.
		assertEquals(100L, shadowOf(vibrator).getMilliseconds());

		// A second right swipe on the same row reopens it: Complete goes back to 0 and the row
		// stays live with State 1.
		touchCallback(main).onSwiped(row(0), ItemTouchHelper.RIGHT);
		assertEquals(Arrays.asList("0|1"), rows("SELECT Complete, State FROM TodoData WHERE Todo_ID=1"));
		contents = row(0).itemView.findViewById(R.id.textTodoContents);
		assertEquals(UtilManager.getColor(main, R.color.color_white), contents.getCurrentTextColor());
	}

	@Test
	public void swipeLeftDeletesWithoutVibrationWhenSwitchedOff() throws Exception {
		start();
		// Tapping layoutVibrate in a settings popup built on its own switches vibration off before
		// the swipe.
		Robolectric.buildActivity(PopupSettingOthers.class).setup().get().findViewById(R.id.layoutVibrate).performClick();
		Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
		touchCallback(main).onSwiped(row(2), ItemTouchHelper.LEFT);

		assertEquals(Arrays.asList("9"), rows("SELECT State FROM TodoData WHERE Todo_ID=3 AND Delete_Date IS NOT NULL"));
		assertEquals(Arrays.asList(guideText(1), guideText(2), guideText(4), guideText(5)), shown());
		assertTrue(Host.texts(main.findViewById(R.id.listCategory)).contains(main.getString(R.string.guide_basic_category) + " (4)"));
		assertEquals(0L, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void dragWritesSwappedOrders() throws Exception {
		start();
		// Long-press first, as a user starts a drag, then move row 0 onto row 1.
		row(0).itemView.findViewById(R.id.layoutTodo).performLongClick();
		touchCallback(main).onMove(list(), row(0), row(1));

		assertEquals(Arrays.asList("2|5", "1|4", "3|3", "4|2", "5|1"),
				rows("SELECT Todo_ID, Todo_Order FROM TodoData ORDER BY Todo_Order DESC"));
		assertEquals(guideText(2), shown().get(0));
		// Reloading from the database gives the same order, so the swap was written to the table
		// and not only moved in the adapter.
		main.refreshData();
		assertEquals(Arrays.asList(guideText(2), guideText(1), guideText(3), guideText(4), guideText(5)), shown());
	}

	@Test
	public void deleteCompletedAsksThenDeletesOnlyCompletedRowsOfShownList() {
		start();
		MApp.getMAppContext().getDatabase().createCategory("Work", 1);
		MApp.getMAppContext().getDatabase().createTodo(2, 0, null, "Send report", "", "2021-02-01 10:00:00", 6);
		MApp.getMAppContext().getDatabase().updateTodo(6, -1, -1, null, null, null, 1, "2021-02-02 10:00:00", -1, -1L);
		MApp.getMAppContext().getDatabase().updateTodo(3, -1, -1, null, null, null, 1, "2021-02-02 10:00:00", -1, -1L);
		main.refreshData();
		// Shows the guide category, so the delete acts on its list and should leave the completed
		// to-do 6 in Work alone.
		tapCategoryTab(main.getString(R.string.guide_basic_category) + " (5)");

		IntentForResult ask = click(main, R.id.btnDelete);
		PopupSelection selection = open(PopupSelection.class, ask);
		// The popup holds a title, a guide text and two buttons, with OK first and close second.
		assertEquals(Arrays.asList(main.getString(R.string.delete_all), main.getString(R.string.delete_all_guide),
				main.getString(R.string.ok), main.getString(R.string.close)), texts(selection));
		selection.findViewById(R.id.btnPopupFirst).performClick();
		answer(main, ask, selection);

		// Of the two completed rows, only 3 from the shown category is soft-deleted with State 9.
		// To-do 6 stays live with State 1.
		assertEquals(Arrays.asList("3|9", "6|1"), rows("SELECT Todo_ID, State FROM TodoData WHERE Complete=1 ORDER BY Todo_ID"));
		assertEquals(Arrays.asList(guideText(1), guideText(2), guideText(4), guideText(5)), shown());
	}

	@Test
	public void sortNewestRewritesOrderOnce() {
		start();
		IntentForResult sort = click(main, R.id.btnSort);
		PopupSortTodo popup = open(PopupSortTodo.class, sort);
		popup.findViewById(R.id.btnCreatedateLatest).performClick();
		answer(main, sort, popup);

		assertEquals(main.getString(R.string.todo_sort_guide_1), ShadowToast.getTextOfLatestToast());
		// Newest created first: to-do 5 gets 11, down to to-do 1 at 7. All the new values lie
		// above the old highest order of 5.
		List<String> newestFirst = Arrays.asList("5|11", "4|10", "3|9", "2|8", "1|7");
		assertEquals(newestFirst, rows("SELECT Todo_ID, Todo_Order FROM TodoData ORDER BY Todo_Order DESC"));
		assertEquals(Arrays.asList(guideText(5), guideText(4), guideText(3), guideText(2), guideText(1)), shown());
		// A refresh leaves the orders as written, so the sort choice rewrites them only at the
		// moment it is picked.
		main.refreshData();
		assertEquals(newestFirst, rows("SELECT Todo_ID, Todo_Order FROM TodoData ORDER BY Todo_Order DESC"));
	}

	@Test
	public void restoreBringsDeletedToDoBackOnTop() {
		start();
		MApp.getMAppContext().getDatabase().deleteTodo(2, 1, "2024-01-01 10:00:00");
		MApp.getMAppContext().getDatabase().deleteTodo(4, 1, "2024-01-02 10:00:00");

		IntentForResult open = click(main, R.id.btnLockRestore);
		RestoreActivity restore = open(RestoreActivity.class, open);
		RecyclerView deleted = restore.findViewById(R.id.listMemo);
		assertEquals(2, deleted.getAdapter().getItemCount());
		// Latest deletion first, so child 0 is to-do 4, shown with its text and then its
		// category's name.
		assertEquals(Arrays.asList(guideText(4), main.getString(R.string.guide_basic_category)),
				Host.texts(deleted.getChildAt(0)).subList(0, 2));
		deleted.getChildAt(0).findViewById(R.id.btnRestore).performClick();
		assertEquals(main.getString(R.string.restore_complete), ShadowToast.getTextOfLatestToast());
		restore.findViewById(R.id.btnBack).performClick();
		answer(main, open, restore);

		// Restoring sets to-do 4 back to State 1 with order 6, above to-do 1's 5, which puts it on
		// top. To-do 2 keeps State 9 and its old order 4.
		assertEquals(Arrays.asList("4|1|6", "2|9|4"), rows("SELECT Todo_ID, State, Todo_Order FROM TodoData WHERE Todo_ID IN (2, 4) ORDER BY Todo_Order DESC"));
		assertEquals(Arrays.asList(guideText(4), guideText(1), guideText(3), guideText(5)), shown());
	}

	@Test
	public void restoreDeleteAllRemovesDeletedToDosForGoodAfterConfirm() {
		start();
		MApp.getMAppContext().getDatabase().deleteTodo(2, 1, "2024-01-01 10:00:00");
		MApp.getMAppContext().getDatabase().deleteTodo(4, 1, "2024-01-02 10:00:00");

		IntentForResult open = click(main, R.id.btnLockRestore);
		RestoreActivity restore = open(RestoreActivity.class, open);
		IntentForResult ask = click(restore, R.id.btnDelete);
		PopupSelection selection = open(PopupSelection.class, ask);
		// The popup's second text is the restore screen's own delete guide, which tells this popup
		// apart from the main screen's delete.
		assertEquals(main.getString(R.string.restore_delete_guide), texts(selection).get(1));
		selection.findViewById(R.id.btnPopupFirst).performClick();
		answer(restore, ask, selection);

		// Both soft-deleted rows are gone from the table, while the live rows 1, 3 and 5 remain.
		assertEquals(Arrays.asList("1", "3", "5"), rows("SELECT Todo_ID FROM TodoData ORDER BY Todo_ID"));
		assertEquals(0, ((RecyclerView) restore.findViewById(R.id.listMemo)).getAdapter().getItemCount());
		assertEquals(View.VISIBLE, restore.findViewById(R.id.textGuide).getVisibility());
	}

	@Test
	public void noticeShowsTitleMessageAndButton() {
		start();
		SettingGuideActivity guidePages = open(SettingGuideActivity.class, guide);
		guidePages.findViewById(R.id.btnNext).performClick();
		guidePages.findViewById(R.id.btnLater).performClick();
		// Leaving the guide through later makes main open the notification-setting notice as its
		// next request.
		answer(main, guide, guidePages);

		IntentForResult shown = shadowOf(main).getNextStartedActivityForResult();
		PopupNotice notice = open(PopupNotice.class, shown);
		assertEquals(Arrays.asList(main.getString(R.string.noti_setting_title), main.getString(R.string.noti_setting_message),
				main.getString(R.string.close)), texts(notice));
		notice.findViewById(R.id.btnNoticeConfirm).performClick();
		assertTrue(notice.isFinishing());
		// The notice's single button closes it with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
	}

	@Test
	public void seventhBackPressAsksReviewAndClosesWhenRequestFails() throws Exception {
		start();
		// At 6 the next press is the seventh, which asks for a review instead of closing at once.
		MApp.getMAppContext().getDataManager().setPrefInteger("review_count_nv", 6);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(main.isFinishing());

		// The review request runs on the library's own thread; its failure comes back to the main thread.
		long deadline = System.currentTimeMillis() + 10000;
		// The loop gives up after ten seconds, so a request that never answers fails the test
		// instead of hanging it.
		while (!main.isFinishing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(main.isFinishing());
		assertEquals(7, MApp.getMAppContext().getDataManager().getPrefInteger("review_count_nv", 0));
		// After the failed request the count still reaches 7 and review_enable reads false.
		assertFalse(MApp.getMAppContext().getDataManager().getPrefBoolean("review_enable", false));
		assertTrue(widgetRefreshed());
	}
}
