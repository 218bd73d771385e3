package com.pelrivik.reminder.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Drops the drawables and child views of a closing screen so they can be freed at once.
 */
public class RecycleUtils {

    private RecycleUtils() {
    }

    /**
     * Called from onDestroy with the window's decor view. Bitmaps are not recycled here, since a
     * drawable from resources or Glide may still be shared with another view.
     */
    public static void recursiveRecycle(View root) {
        if (root == null)
            return;

        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            // AdapterView throws on removeAllViews, so its children stay attached.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
