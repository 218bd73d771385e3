/*
 * Shows one background image in a square card and reports taps on it. setData builds an
 * android.resource URI from the item's bg_name, and Glide loads that URI, center-cropped, into the
 * image view. A tap anywhere on the card passes the holder's adapter position and the tapped view
 * to the listener.
 */
package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.model.Common.BackgroundData;
import com.pelrivik.reminder.view.custom.SquareImageView;

public class BackgroundListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public MainListClickListener clickListener;
    SquareImageView imgContents;

    public BackgroundListViewHolder(@NonNull View itemView, MainListClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View itemView) {
        imgContents = itemView.findViewById(R.id.imgContents);
    }

    public void setData(BackgroundData bgData, Context context) {
        String imageName = bgData.bg_name;
        Uri imageUri = Uri.parse("android.resource://" + context.getString(R.string.app_package) + "/drawable/" + imageName);

        Glide.with(context)
                .load(imageUri)
                .thumbnail(0.5f)
                .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                .into(imgContents);
    }

    public void setBtnClickListener() {

    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition reports the row's current place in the adapter. It returns
        // NO_POSITION (-1) when the item has been removed but its view is still on screen.
        this.clickListener.onItemClick(this.getAdapterPosition(), view);
    }
}
