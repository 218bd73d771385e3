/*
 * Shows CategoryData items as listview_category tabs through CategoryListViewHolder and marks one
 * of them as selected. selectedCategory holds a category_id, not a position, and each bind passes
 * it to the holder, which highlights the row whose id matches. After changing the selection or the
 * list, the caller must notify the adapter so that rows are bound again. sort orders the list by
 * category_order and is not called by any other method here.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryData> categoryDataList = new ArrayList<>();
    Context mContext;
    /**
     * Category id of the highlighted tab. It is 0 by default, which highlights only a category
     * whose id is 0.
     */
    public int selectedCategory = 0;
    public MainListClickListener clickListener;

    public CategoryListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void sort() {
        // Sorts ascending by category_order. Equal orders compare as 0, and Collections.sort is
        // stable, so ties keep their current order. For example, orders 2, 0, 1 become 0, 1, 2.
        Collections.sort(categoryDataList, new Comparator<CategoryData>() {
            @Override
            public int compare(CategoryData o1, CategoryData o2) {
                if(o1.category_order < o2.category_order) {
                    return -1;
                } else if(o1.category_order == o2.category_order) {
                    return 0;
                }
                return 1;
            }
        });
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

    public void clear() {
        categoryDataList.clear();
    }

    public CategoryData getItem(int postion) {
        return categoryDataList.get(postion);
    }

    @Override
    public long getItemId(int i){
        return categoryDataList.get(i).category_id;
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }

    /**
     * Replaces the item at index i in place. An index outside the list throws
     * IndexOutOfBoundsException.
     */
    public void addDataReplace(CategoryData categoryData, int i) {
        categoryDataList.remove(i);
        categoryDataList.add(i, categoryData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category, parent, false);
        return new CategoryListViewHolder(view, this.clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (categoryDataList.size() > 0) {
            ((CategoryListViewHolder) holder).setData(categoryDataList.get(position), selectedCategory, mContext);
        }
    }
}
