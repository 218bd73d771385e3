/*
 * Backs the category editing list, where each CategoryData is a listview_category_edit row drawn
 * by CategoryEditListViewHolder, and taps and delete presses go to the CategoryClickListener.
 * Dragging works in two steps. First, pressing a row's sort button asks the CategoryDragListener
 * to start a drag for that holder. Then, during the drag, onItemMove (the OnItemMoveListener hook)
 * reorders categoryDataList and tells RecyclerView about the move. As a result, the list order
 * matches the order the user arranged.
 */
package com.pelrivik.reminder.container.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.CategoryClickListener;
import com.pelrivik.reminder.container.listener.CategoryDragListener;
import com.pelrivik.reminder.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.reminder.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CategoryTouchHelperCallback.OnItemMoveListener{
    List<CategoryData> categoryDataList = new ArrayList<>();
    Context mContext;
    public CategoryClickListener clickListener;

    /**
     * Receives drag starts from the sort buttons. It is final, so every holder of this adapter
     * reports to the same listener.
     */
    private final CategoryDragListener dragListener;

    public CategoryEditListAdapter(Context context, CategoryClickListener clickListener, CategoryDragListener dragListener) {
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        mContext = context;
    }

    public void addList(List<CategoryData> categoryDataList) {
        this.categoryDataList.addAll(categoryDataList);
    }

    public void addListAtFirst(List<CategoryData> categoryDataList) {
        this.categoryDataList.addAll(0, categoryDataList);
    }

    public void addData(CategoryData categoryData) {
        categoryDataList.add(categoryData);
    }

    public void delData(CategoryData categoryData) {
        categoryDataList.remove(categoryData);
    }

    public void modifiedData(int pos, CategoryData categoryData) {
        categoryDataList.remove(pos);
        categoryDataList.add(pos, categoryData);
    }

    public void clear() {
        categoryDataList.clear();
    }

    public CategoryData getItem(int postion) {
        return categoryDataList.get(postion);
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_edit, parent, false);
        return new CategoryEditListViewHolder(view, this.clickListener);
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        CategoryEditListViewHolder categoryEditListViewHolder = (CategoryEditListViewHolder) holder;
        // The touch listener is set again on each bind so that it refers to the holder now showing
        // this position. Because it captures the holder rather than the position, the drag follows
        // the row even after moves.
        categoryEditListViewHolder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts as soon as the finger goes down, without waiting for a long
                // press. Returning false leaves the event unconsumed, so the button can still
                // handle it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(categoryEditListViewHolder);
                }
                return false;
            }
        });

        if (categoryDataList.size() > 0) {
            // isDragging is false here, so setData shows the sort and delete buttons.
            categoryEditListViewHolder.setData(categoryDataList.get(position), false, mContext);
        }
    }


    @Override
    public boolean onItemMove(int fromPos, int toPos) {
        // Swaps the two entries so the list matches the screen, so [A,B,C] moved from 0 to 1
        // becomes [B,A,C]. Returning true reports the move as accepted.
        Collections.swap(categoryDataList, fromPos, toPos);
        notifyItemMoved(fromPos, toPos);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }
}
