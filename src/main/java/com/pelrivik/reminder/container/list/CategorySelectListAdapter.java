/*
 * Lists CategoryData items as listview_select_category rows through CategorySelectListViewHolder,
 * and each row reports taps to the shared MainListClickListener with its position. Items live only
 * in categoryDataList. The add, delete, replace and clear methods change that list and leave
 * notifying RecyclerView to the caller, and getItem turns a tapped position back into its
 * CategoryData.
 */
package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryData> categoryDataList = new ArrayList<>();
    Context mContext;
    public MainListClickListener clickListener;

    public CategorySelectListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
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

    /**
     * Removes the first item that equals categoryData. Nothing changes when no item matches.
     */
    public void delData(CategoryData categoryData) {
        categoryDataList.remove(categoryData);
    }

    /**
     * Replaces the item at pos, so [A,B] with pos 0 gives [X,B]. pos must lie in 0..size-1, or
     * IndexOutOfBoundsException is thrown.
     */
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_select_category, parent, false);
        return new CategorySelectListViewHolder(view, this.clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // getItemCount and this method read the same list, so every position RecyclerView binds
        // indexes an item that is present.
        if (categoryDataList.size() > 0) {
            ((CategorySelectListViewHolder) holder).setData(categoryDataList.get(position), mContext);
        }
    }
}
