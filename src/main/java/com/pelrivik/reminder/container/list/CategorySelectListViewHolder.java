/*
 * Shows one category name, in the app's normal font, in a selection row. Taps anywhere on the row
 * go to the listener with the holder's adapter position, and the listener looks up the chosen
 * category from the adapter.
 */
package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.model.Common.CategoryData;

public class CategorySelectListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;
    RelativeLayout layoutCategoryList;
    TextView textCategory;

    public CategorySelectListViewHolder(@NonNull View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        // The listener is set on the item view itself, so a tap anywhere in the row counts.
        // layoutCategoryList is looked up but is given no listener.
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View itemView) {
        textCategory = itemView.findViewById(R.id.textCategory);
        layoutCategoryList = itemView.findViewById(R.id.layoutCategoryList);
        MApp.getMAppContext().setNormalFontToView(textCategory);
    }

    public void setData(CategoryData categoryData, Context context) {
        textCategory.setText(categoryData.category_name);
    }

    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View view) {
        this.clickListener.onItemClick(this.getAdapterPosition(), view);
    }
}
