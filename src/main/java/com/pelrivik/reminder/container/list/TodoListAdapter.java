package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.TodoClickListener;
import com.pelrivik.reminder.container.listener.TodoDragListener;
import com.pelrivik.reminder.container.listener.TodoTouchHelperCallback;
import com.pelrivik.reminder.model.Common.TodoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TodoTouchHelperCallback.OnItemMoveListener {

    public TodoClickListener clickListener;
    private final TodoDragListener dragListener;

    /**
     * None of the list mutators below calls notify, so the caller must notify the RecyclerView
     * after changing the list.
     */
    List<TodoData> todoDataList = new ArrayList<TodoData>();
    Context mContext = null;

    public TodoListAdapter(Context context, TodoClickListener listener, TodoDragListener dListener) {
        this.clickListener = listener;
        this.dragListener = dListener;
        mContext = context;
    }

    public void addList(List<TodoData> lists) { todoDataList.addAll(lists); }
    public void addListAtFirst(List<TodoData> lists) { todoDataList.addAll(0, lists); }

    public void addData(final TodoData todoData){
        todoDataList.add(todoData);
    }
    public void delData(final TodoData todoData){
        todoDataList.remove(todoData);
    }

    public void clear(){
        todoDataList.clear();
    }

    public TodoData getItem(int position){
        return todoDataList.get(position);
    }
    @Override
    public long getItemId(int position){
        return todoDataList.get(position).todo_id;
    }

    @Override
    public int getItemCount(){
        return todoDataList.size();
    }

    /**
     * Throws IndexOutOfBoundsException if position is outside the list, and nothing is inserted in
     * that case.
     */
    public void addDataReplace(final TodoData todoData, int position ){
        todoDataList.remove(position);
        todoDataList.add(position, todoData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.listview_todo, parent, false);

        return new TodoListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TodoListViewHolder todoListViewHolder = (TodoListViewHolder) holder;

        // The listener is set again on every bind, so a recycled holder always starts the drag for
        // its current row.
        todoListViewHolder.layoutTodo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dragListener.onStartDrag(todoListViewHolder);
                return false;
            }
        });

        if(todoDataList.size() > 0) {
            // size()-1 is the last index, so the holder can hide the bottom divider on the final
            // row.
            todoListViewHolder.setData(todoDataList.get(position), todoDataList.size()-1, mContext);
        }
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(todoDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        // These reads happen after the swap, so fromData is the item now at fromPosition. Example:
        // A (order 1) at 0 and B (order 2) at 1, moved 0 to 1. fromData=B gets order 1 and
        // toData=A gets order 2, so each position keeps its order value.
        TodoData fromData = todoDataList.get(fromPosition);
        TodoData toData = todoDataList.get(toPosition);
        MApp.getMAppContext().getDatabase().updateTodo(fromData.todo_id, -1, -1, null, null, null, -1,null, -1, toData.todo_order);
        MApp.getMAppContext().getDatabase().updateTodo(toData.todo_id, -1, -1, null, null, null, -1,null, -1, fromData.todo_order);

        // The in-memory fields are swapped to match the values just written to the database.
        int fromOrder = fromData.todo_order;
        fromData.todo_order = toData.todo_order;
        toData.todo_order = fromOrder;

        // The last row has no bottom divider, so a move into or out of the last position rebinds
        // both rows to redraw their dividers.
        if(toPosition == todoDataList.size()-1 || fromPosition == todoDataList.size()-1){
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }

        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        clickListener.onItemDelte(position);
    }

    @Override
    public void onItemComplete(int position) {
        clickListener.onItemComplete(position);
    }
}
