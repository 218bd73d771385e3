package com.pelrivik.reminder.container.listener;

/**
 * Row events of the to-do list. onItemDelte and onItemComplete come from a swipe through
 * TodoTouchHelperCallback, onItemClick from a tap on the row.
 */
public interface TodoClickListener {
    void onItemDelte(int position);

    void onItemComplete(int position);

    void onItemClick(int position);
}
