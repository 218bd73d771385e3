package com.pelrivik.reminder.container.list;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.model.Common.TodoData;

public class AlarmListViewHolder extends RecyclerView.ViewHolder {
    TextView textContents;
    TextView textLabel;

    public AlarmListViewHolder(@NonNull View itemView) {
        super(itemView);

        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View itemView) {
        textContents = itemView.findViewById(R.id.textContents);
        textLabel = itemView.findViewById(R.id.textLabel);

        MApp.getMAppContext().setNormalFontToView(textContents,textLabel);
    }

    public void setData(TodoData todoData) {
        textContents.setText(todoData.todo_contents);
        // Id 999 hides the label with INVISIBLE, not GONE, so the row keeps its layout space.
        // Every other id sets it visible again, which a recycled holder needs.
        if (todoData.todo_id == 999) {
            textLabel.setVisibility(View.INVISIBLE);
        } else {
            textLabel.setVisibility(View.VISIBLE);
        }
    }

    public void setBtnClickListener() {

    }
}
