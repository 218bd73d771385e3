/*
 * Holds one row of the category editor: a name, a sort handle and a delete button. Row clicks go
 * to onItemClick with the position and view, and delete presses go to onItemDelte with the
 * position alone, so the listener must map that position back to an item itself. setData also
 * keeps the bound CategoryData in a public field, so code that holds only the holder can read
 * which category it shows.
 */
package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.CategoryClickListener;
import com.pelrivik.reminder.model.Common.CategoryData;

public class CategoryEditListViewHolder extends RecyclerView.ViewHolder {
    public CategoryClickListener clickListener;
    RelativeLayout layoutCategoryList;
    TextView textContents;
    /**
     * Holds the last item passed to setData. It is null until the first bind.
     */
    public CategoryData categoryData;
    Button btnSort;
    Button btnDelete;

    public CategoryEditListViewHolder(@NonNull View itemView, CategoryClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View itemView) {
        textContents = itemView.findViewById(R.id.textContents);
        layoutCategoryList = itemView.findViewById(R.id.layoutCategoryList);
        btnSort = itemView.findViewById(R.id.btnSort);
        btnDelete = itemView.findViewById(R.id.btnDelete);

        MApp.getMAppContext().setNormalFontToView(textContents);

        layoutCategoryList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so it reflects any moves made by
                // dragging since the row was bound.
                clickListener.onItemClick(getAdapterPosition(), view);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItemDelte( getAdapterPosition() );
            }
        });
    }

    /**
     * isDragging true hides both buttons; a false bind shows them again, since holders are reused.
     */
    public void setData(CategoryData categoryData, boolean isDragging, Context context) {
        this.categoryData = categoryData;
        if (isDragging) {
            btnSort.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        } else {
            btnSort.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
        }
        textContents.setText(categoryData.category_name);
    }

    public void setBtnClickListener() {

    }
}
