package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.model.Common.TodoData;

import java.util.ArrayList;
import java.util.List;

public class RestoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<TodoData> todoDataList = new ArrayList<>();
    Context mContext;
    public MainListClickListener clickListener;
    public RestoreListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<TodoData> todoDataList) {
        this.todoDataList.addAll(todoDataList);
    }

    /**
     * Inserts the batch ahead of the existing items in the batch's own order, so [C] followed by
     * [A,B] gives [A,B,C].
     */
    public void addListAtFirst(List<TodoData> todoDataList) {
        this.todoDataList.addAll(0, todoDataList);
    }

    public void addData(TodoData todoData) {
        todoDataList.add(todoData);
    }

    public void delData(TodoData todoData) {
        todoDataList.remove(todoData);
    }

    /**
     * Replaces the item at pos. pos must be within 0..size-1, or IndexOutOfBoundsException is
     * thrown.
     */
    public void modifiedData(int pos, TodoData todoData) {
        todoDataList.remove(pos);
        todoDataList.add(pos, todoData);
    }

    public void clear() {
        todoDataList.clear();
    }

    public TodoData getItem(int postion) {
        return todoDataList.get(postion);
    }

    @Override
    public int getItemCount() {
        return todoDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_restore, parent, false);
        // Each holder gets the clickListener the adapter has when the holder is created.
        // Reassigning the public field later does not reach holders that already exist.
        return new RestoreListViewHolder(view, this.clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (todoDataList.size() > 0) {
            ((RestoreListViewHolder) holder).setData(todoDataList.get(position), mContext);
        }
    }
}
