package com.pelrivik.reminder.container.listener;

import android.view.View;

/**
 * Row events of the category edit list: a tap on the row and a tap on its delete button.
 */
public interface CategoryClickListener {
    void onItemDelte(int position);

    void onItemClick(int position, View v);
}
