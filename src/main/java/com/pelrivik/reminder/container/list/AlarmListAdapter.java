package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.R;
import com.pelrivik.reminder.model.Common.TodoData;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<TodoData> todoDataList = new ArrayList<>();
    Context mContext;

    public AlarmListAdapter(Context context) {
        mContext = context;
    }

    public void addList(List<TodoData> todoDataList) {
        this.todoDataList.addAll(todoDataList);
    }

    /**
     * Inserts the whole batch ahead of the current items and keeps the batch's own order. For
     * example, [C] followed by addListAtFirst([A,B]) gives [A,B,C].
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
     * Replaces the item at pos in place, so [A,B,C] with pos 1 and X gives [A,X,C]. A pos outside
     * 0..size-1 throws IndexOutOfBoundsException.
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_alarm_list, parent, false);
        return new AlarmListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (todoDataList.size() > 0) {
            ((AlarmListViewHolder) holder).setData(todoDataList.get(position));
        }
    }
}
