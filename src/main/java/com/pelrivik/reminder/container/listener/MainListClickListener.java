package com.pelrivik.reminder.container.listener;

import android.view.View;

/**
 * Row tap in the category, background, restore and category select lists. position may be
 * RecyclerView.NO_POSITION (-1) while the row is being removed.
 */
public interface MainListClickListener {
    void onItemClick(int position, View v);
}
