/*
 * An image view that takes its height from the measure spec and sets its width to keep the
 * drawable's aspect ratio. With no drawable, normal measuring applies.
 */
package com.pelrivik.reminder.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class DynamicImageViewHeight extends AppCompatImageView {
    public DynamicImageViewHeight(Context context) {
        super(context);
    }

    public DynamicImageViewHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            final int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // Width = ceil(height × intrinsicWidth / intrinsicHeight): a 300 px height with a
            // 200×100 drawable gives 600 px.
            final int width = (int) Math.ceil((float) heightSize * (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
            setMeasuredDimension(width, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
