/*
 * Holds BackgroundData items and shows each as a cardview_list_bg card through
 * BackgroundListViewHolder. Every holder gets the same MainListClickListener, so taps come back
 * with the card's adapter position. The methods that change the list touch only the list, and the
 * caller must notify the adapter afterwards. getList hands out the live list itself, so changes
 * made through it also change what the adapter shows.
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
import com.pelrivik.reminder.model.Common.BackgroundData;

import java.util.ArrayList;
import java.util.List;

public class BackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<BackgroundData> bgDataList = new ArrayList<>();
    Context mContext;
    public MainListClickListener clickListener;

    public BackgroundListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        mContext = context;
    }

    public void addList(List<BackgroundData> bgDataList) {
        this.bgDataList.addAll(bgDataList);
    }

    public void addListAtFirst(List<BackgroundData> bgDataList) {
        this.bgDataList.addAll(0, bgDataList);
    }

    /**
     * Puts one item at index 0 and pushes the rest down by one, so [A,B] becomes [X,A,B].
     */
    public void addDataAtFirst(BackgroundData backgroundData) {
        bgDataList.add(0, backgroundData);
    }

    public void addData(BackgroundData backgroundData) {
        bgDataList.add(backgroundData);
    }

    public void delData(BackgroundData bgData) {
        bgDataList.remove(bgData);
    }

    public void clear() {
        bgDataList.clear();
    }

    public BackgroundData getItem(int postion) {
        return bgDataList.get(postion);
    }

    /**
     * Uses bg_id as the row id. RecyclerView relies on these ids only when stable ids are turned
     * on with setHasStableIds(true).
     */
    @Override
    public long getItemId(int i) {
        return bgDataList.get(i).bg_id;
    }

    public List<BackgroundData> getList() {
        return bgDataList;
    }

    @Override
    public int getItemCount() {
        return bgDataList.size();
    }

    /**
     * Replaces the item at index i, so [A,B,C] with i 2 gives [A,B,X]. An index outside the list
     * throws IndexOutOfBoundsException.
     */
    public void addDataReplace(BackgroundData bgData, int i) {
        bgDataList.remove(i);
        bgDataList.add(i, bgData);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_list_bg, parent, false);
        return new BackgroundListViewHolder(view, this.clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (bgDataList.size() > 0) {
            ((BackgroundListViewHolder) holder).setData(bgDataList.get(position), mContext);
        }
    }
}
