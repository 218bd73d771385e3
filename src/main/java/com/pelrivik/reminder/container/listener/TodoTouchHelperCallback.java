package com.pelrivik.reminder.container.listener;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.UtilManager;

/**
 * Touch handling of the to-do list. A swipe to the right completes or reopens the row, a swipe to
 * the left deletes it, and a drag moves it up or down. Drags start from the adapter's long press
 * through TodoDragListener, so the helper's own long press detection stays off.
 */
public class TodoTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface OnItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);

        void onItemComplete(int position);
    }

    private final OnItemMoveListener mItemMoveListener;
    private final Context mContext;
    private final Paint mPaint = new Paint();

    public TodoTouchHelperCallback(OnItemMoveListener listener, Context context) {
        mItemMoveListener = listener;
        mContext = context;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return mItemMoveListener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    /**
     * The row stays swiped out until the adapter is told: a delete removes it, and a completion
     * rebinds it with notifyItemChanged, which brings it back.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;

        if (direction == ItemTouchHelper.RIGHT) {
            mItemMoveListener.onItemComplete(position);
        } else {
            mItemMoveListener.onItemDismiss(position);
        }
    }

    /**
     * Fills the space a swiped row uncovers, gray for complete and pink for delete, so the two
     * directions can be told apart before the row is let go.
     */
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0) {
            View itemView = viewHolder.itemView;
            if (dX > 0) {
                mPaint.setColor(UtilManager.getColor(mContext, R.color.color_gray_transparent));
                c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom(), mPaint);
            } else {
                mPaint.setColor(UtilManager.getColor(mContext, R.color.color_pink));
                c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), mPaint);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
