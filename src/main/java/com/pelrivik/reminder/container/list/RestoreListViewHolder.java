package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.model.Common.TodoData;

public class RestoreListViewHolder extends RecyclerView.ViewHolder {

    public MainListClickListener clickListener;

    TextView textContents, textCategory;
    Button btnRestore;

    public RestoreListViewHolder(View v, MainListClickListener listener) {
        super(v);

        this.clickListener = listener;

        initView(v);

        setBtnClickListener();
    }

    public void initView(final View v){
        textContents = v.findViewById(R.id.textContents);
        textCategory = v.findViewById(R.id.textCategory);

        btnRestore = v.findViewById(R.id.btnRestore);
        btnRestore.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          // The position is read when the click happens, so it
                                          // follows any moves since binding. RecyclerView returns
                                          // NO_POSITION (-1) for a row that is being removed.
                                          clickListener.onItemClick(getAdapterPosition(), view);
                                      }
                                  });

        // The font is set once per holder rather than per bind, because a recycled holder keeps
        // the same TextViews.
        MApp.getMAppContext().setNormalFontToView(textContents, textCategory);
    }

    public void setData(TodoData todoData, Context context) {

        textContents.setText(todoData.todo_contents);
        // A database lookup runs on every bind, so scrolling queries the category name again for
        // each row that comes into view.
        textCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(todoData.category_id));
    }

    public void setBtnClickListener(){

    }
}
