package com.pelrivik.reminder.container.listener;

import com.pelrivik.reminder.container.list.CategoryEditListViewHolder;

/**
 * Called by CategoryEditListAdapter when a row's sort button is pressed, so the owner can hand the
 * row to its ItemTouchHelper.
 */
public interface CategoryDragListener {
    void onStartDrag(CategoryEditListViewHolder viewHolder);
}
