package com.pelrivik.reminder.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;

import com.pelrivik.reminder.AppTest;
import com.pelrivik.reminder.Host;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.view.activity.MainActivity;
import com.pelrivik.reminder.view.popup.PopupTodoInput;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The home-screen widget: the launcher places ReminderWidget, fills its list from the app's
 * ReminderRemoteViewsService and sends the widget's PendingIntents when a row or button is tapped.
 */
public class WidgetTest extends AppTest {
	private Application app;
	private ShadowAppWidgetManager widgets;
	private RemoteViewsFactory factory;

	@Before
	public void findWidgetManager() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	@Test
	public void widgetListsOpenTodosAndATapCompletesTheRow() {
		long payRent = openTodos("Buy milk", "Call mom", "Pay rent")[2];
		int widget = widgets.createWidget(ReminderWidget.class, R.layout.widget_reminder);
		ListView list = list(widget);
		assertEquals(Arrays.asList("Pay rent", "Call mom", "Buy milk"), rows(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();

		Cursor all = MApp.getMAppContext().getDatabase().fetchTodoSort(-1, 0);
		while (all.moveToNext() && all.getLong(0) != payRent) {}
		assertEquals(1, all.getInt(6));
		assertNotNull(all.getString(7));
		all.close();
		assertEquals(Arrays.asList("Call mom", "Buy milk"), rows(list));

		// The launcher re-creates the widget from what the tap left it; Home still opens the app.
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(widget);
		widgets.getViewFor(widget).findViewById(R.id.btnHome).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeOpensTheAppAndAddOpensItsAddPopup() throws Exception {
		openTodos("Buy milk", "Call mom");
		int widget = widgets.createWidget(ReminderWidget.class, R.layout.widget_reminder);

		widgets.getViewFor(widget).findViewById(R.id.btnHome).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertNull(home.getAction());

		widgets.getViewFor(widget).findViewById(R.id.btnAdd).performClick();
		Intent add = shadowOf(app).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, add).setup().get();
		awaitDelayedStart(main);
		List<String> popups = new ArrayList<>();
		for (IntentForResult popup; (popup = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
			popups.add(popup.intent.getComponent().getClassName());
		}
		assertTrue(popups.toString(), popups.contains(PopupTodoInput.class.getName()));
	}

	@Test
	public void refreshBroadcastsShowOrHideTheEmptyGuide() {
		openTodos();
		int widget = widgets.createWidget(ReminderWidget.class, R.layout.widget_reminder);
		assertEquals(0, list(widget).getCount());
		assertEquals(View.VISIBLE, guide(widget));

		openTodos("Buy milk", "Call mom");
		app.sendBroadcast(new Intent(app, ReminderWidget.class).setAction(ReminderWidget.LIST_REFRESH_LOAD));
		idle();
		assertEquals(View.GONE, guide(widget));

		openTodos();
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
				.setComponent(new ComponentName(app, ReminderWidget.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, new Bundle()));
		idle();
		assertEquals(View.VISIBLE, guide(widget));
	}

	/** MainActivity opens the add popup through its executor 500 ms after the add action. */
	private static void awaitDelayedStart(MainActivity main) throws Exception {
		Field pending = MainActivity.class.getDeclaredField("service");
		pending.setAccessible(true);
		ExecutorService executor = (ExecutorService) pending.get(main);
		executor.shutdown();
		assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));
		idle(); // the executor hands the start to the main thread
	}

	private int guide(int widget) {
		return widgets.getViewFor(widget).findViewById(R.id.textGuide).getVisibility();
	}

	/**
	 * The widget's list as the launcher fills it: the factory from the app's RemoteViewsService,
	 * each row applied as a collection item so its fill-in intent goes with the list's template.
	 */
	private ListView list(int widget) {
		ListView list = widgets.getViewFor(widget).findViewById(R.id.listTodo);
		Intent bind = new Intent(app, ReminderRemoteViewsService.class);
		factory = Robolectric.buildService(ReminderRemoteViewsService.class, bind).create().get().onGetViewFactory(bind);
		factory.onCreate();
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return factory.getCount();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return factory.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RemoteViews row = factory.getViewAt(position);
				row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
				return row.apply(app, parent);
			}
		});
		return list;
	}

	/** The rows shown after the data-changed call the widget makes reaches the factory. */
	private List<String> rows(ListView list) {
		factory.onDataSetChanged();
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 600, 1200);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) rows.addAll(Host.texts(list.getChildAt(i)));
		return rows;
	}
}
