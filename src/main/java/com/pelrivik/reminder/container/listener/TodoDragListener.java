package com.pelrivik.reminder.container.listener;

import com.pelrivik.reminder.container.list.TodoListViewHolder;

/**
 * Called by TodoListAdapter on a long press, so the owner can hand the row to its ItemTouchHelper.
 */
public interface TodoDragListener {
    void onStartDrag(TodoListViewHolder viewHolder);
}
