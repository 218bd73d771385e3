/*
 * Feeds the widget's to-do list. It copies every to-do from the database into an in-memory list
 * when created and again whenever the host reports a data change, then serves one row per entry.
 * Each row carries its to-do's id and complete flag in a fill-in intent, which the host merges
 * into ReminderWidget's LIST_ACTION template so a tap reaches its onReceive.
 */
package com.pelrivik.reminder.view.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.model.Common.TodoData;

import java.util.ArrayList;
import java.util.List;

public class ReminerRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory {
    public static final String WIDGET_TODO_ID = "WidgetTodoID";
    public static final String WIDGET_TODO_COMPLETE = "WidgetTodoComplete";

    public Context mContext = null;
    /**
     * getCount and getViewAt read this snapshot, and only loadTodoData refills it.
     */
    List<TodoData> todoDataList = new ArrayList<TodoData>();

    public ReminerRemoteViewFactory(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {
        loadTodoData();
    }

    @Override
    public void onDestroy() {
    }

    private void loadTodoData() {
        // Clearing first makes a reload replace the entries instead of appending duplicates.
        todoDataList.clear();
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllTodo();
        int nTodoCount = cursor.getCount();
        for (int ind = 0; ind < nTodoCount; ++ind) {
            cursor.moveToNext();
            int nTodoID = cursor.getInt(0);
            int nCategoryID = cursor.getInt(1);
            int nTodoType = cursor.getInt(2);
            String todoDate = cursor.getString(3);
            String todoContents = cursor.getString(4);
            String todoMemo = cursor.getString(5);
            int nComplete = cursor.getInt(6);
            String completeDate = cursor.getString(7);
            int nState = cursor.getInt(8);
            String createDate = cursor.getString(9);
            String deleteDate = cursor.getString(10);
            int nTodoOrder = cursor.getInt(11);
            TodoData td = new TodoData();
            td.todo_id = nTodoID;
            td.category_id = nCategoryID;
            td.todo_type = nTodoType;
            td.todo_date = todoDate;
            td.todo_contents = todoContents;
            td.todo_memo = todoMemo;
            td.complete = nComplete;
            td.complete_date = completeDate;
            td.state = nState;
            td.create_date = createDate;
            td.delete_date = deleteDate;
            td.todo_order = nTodoOrder;
            todoDataList.add(td);
        }
        cursor.close();
    }

    @Override
    public void onDataSetChanged() {
        UtilManager.ELog("WIDGET", "onDataSetChanged");
        loadTodoData();
    }

    @Override
    public int getCount() {
        return todoDataList.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = null;

        if (todoDataList == null || todoDataList.size() < position) {
            loadTodoData();
        }

        row = new RemoteViews(mContext.getPackageName(), R.layout.widget_listview_todo);
        row.setTextViewText(R.id.textTodoContents, todoDataList.get(position).todo_contents);
        // A to-do with complete equal to 1 is drawn dark gray, and any other value is drawn white.
        if (todoDataList.get(position).complete == 1) {
            row.setTextColor(R.id.textTodoContents, UtilManager.getColor(mContext, R.color.color_dark_gray2));
        } else {
            row.setTextColor(R.id.textTodoContents, UtilManager.getColor(mContext, R.color.color_white));
        }
        Bundle extras = new Bundle();
        // These keys match what ReminderWidget.onReceive reads, and the values come from the last
        // reload, so the toggle there flips exactly this state.
        extras.putInt(ReminderWidget.LIST_TODO_ID, todoDataList.get(position).todo_id);
        extras.putInt(ReminderWidget.LIST_TODO_COMPLETE, todoDataList.get(position).complete);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        row.setOnClickFillInIntent(R.id.layoutTodo, fillInIntent);

        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row uses the single widget_listview_todo layout.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
