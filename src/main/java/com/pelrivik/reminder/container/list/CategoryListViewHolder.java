/*
 * Draws one category tab as "name (count)" and reports taps on the whole row with the holder's
 * adapter position. Its look depends on the selected id that the adapter passes in. The matching
 * category gets yellow text and a visible yellow underline, and every other category gets gray
 * text and no underline.
 */
package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.model.Common.CategoryData;

import java.text.DecimalFormat;

public class CategoryListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView textCategory;
    View lineCategory;
    public MainListClickListener clickListener;


    public CategoryListViewHolder(@NonNull View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View itemView) {
        textCategory = itemView.findViewById(R.id.textCategory);
        lineCategory = itemView.findViewById(R.id.lineCategory);
        MApp.getMAppContext().setNormalFontToView(textCategory);
    }

    public void setData(CategoryData categoryData, int selectedCategory, Context context) {
        // The pattern groups digits by thousands using the default locale's separator. For
        // example, num_of_todo 1234 with the name Work gives "Work (1,234)" where the separator is
        // a comma.
        DecimalFormat decimalFormat = new DecimalFormat("###,###");
        String countText = decimalFormat.format(categoryData.num_of_todo);
        String categoryInfo = categoryData.category_name + " (" + countText + ")";
        textCategory.setText(categoryInfo);

        if (selectedCategory == categoryData.category_id) {
            textCategory.setTextColor(UtilManager.getColor(context, R.color.color_yellow));
            lineCategory.setBackgroundColor(UtilManager.getColor(context, R.color.color_yellow));
            lineCategory.setVisibility(View.VISIBLE);
        } else {
            // Only the text color is reset here. The line is hidden with GONE, and its color is
            // set again whenever the row becomes selected.
            textCategory.setTextColor(UtilManager.getColor(context, R.color.color_gray_transparent));
            lineCategory.setVisibility(View.GONE);
        }
    }

    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View view) {
        this.clickListener.onItemClick(this.getAdapterPosition(), view);
    }
}
