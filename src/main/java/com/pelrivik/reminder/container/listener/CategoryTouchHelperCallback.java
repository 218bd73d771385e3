package com.pelrivik.reminder.container.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for the category edit list. Drags start only from the sort button through
 * CategoryDragListener, and rows cannot be swiped away: deleting goes through the delete button.
 */
public class CategoryTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private final OnItemMoveListener mItemMoveListener;

    public CategoryTouchHelperCallback(OnItemMoveListener listener) {
        mItemMoveListener = listener;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    /**
     * ItemTouchHelper reports a drag one row at a time, which is what the adapter's swap needs.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return mItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        mItemMoveListener.onItemDismiss(viewHolder.getAdapterPosition());
    }
}
