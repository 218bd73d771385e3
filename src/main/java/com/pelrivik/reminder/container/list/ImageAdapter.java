/*
 * Pages through a fixed array of image resource ids, with one page per id. instantiateItem builds
 * a DynamicImageView, has Glide load the id into it, and returns the view itself as the page key,
 * so isViewFromObject can compare by identity. destroyItem removes that view and drops its
 * drawable.
 */
package com.pelrivik.reminder.container.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.pelrivik.reminder.view.custom.DynamicImageView;

public class ImageAdapter extends PagerAdapter {
    private int[] imageList;
    Context mContext;

    public ImageAdapter(Context context, int[] imageList) {
        this.mContext = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {

        return imageList.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        DynamicImageView view = new DynamicImageView(mContext,null);
        Glide.with(mContext).load(imageList[position]).into(view);

        // The same view is both added to the container and returned, which is what lets
        // isViewFromObject match them with ==.
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        DynamicImageView view = (DynamicImageView) object;  // Cast the object back to DynamicImageView
        container.removeView(view);  // Remove view from ViewGroup
        view.setImageDrawable(null);  // Clean up drawable reference
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
