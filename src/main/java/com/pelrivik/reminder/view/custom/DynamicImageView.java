package com.pelrivik.reminder.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose width comes from the width spec. Its height follows the drawable's aspect
 * ratio, and the height spec is ignored. Used for the guide pages.
 */
public class DynamicImageView extends AppCompatImageView {
    public DynamicImageView(Context context) {
        super(context);
    }

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            // Width 600 with a 200×100 drawable gives height ceil(300) = 300. ceil keeps
            // fractional heights from being cut short.
            final int height = (int) Math.ceil((float) widthSize * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(widthSize, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
