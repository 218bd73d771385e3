/*
 * An image view that always measures 200 dp tall, with a width that keeps the drawable's aspect
 * ratio, and ignores the parent's measure specs. With no drawable, normal measuring applies.
 */
package com.pelrivik.reminder.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

public class LimitedImageView extends AppCompatImageView {
    public LimitedImageView(Context context) {
        super(context);
    }

    public LimitedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            final int dw = drawable.getIntrinsicWidth();
            final int dh = drawable.getIntrinsicHeight();

            final int limitGap = 2;
            final int limitWidth = dw;
            final int limitHeight = dh * 3 / limitGap;

            final int DEFAULT_HEIGHT_DP = 200;
            // 200 dp is converted to pixels with the screen density: at density 2.0 this gives 400
            // px.
            final int defaultHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_HEIGHT_DP, getResources().getDisplayMetrics());

            // Width = ceil(defaultHeight × intrinsicWidth / intrinsicHeight): 400 px tall with a
            // 100×50 drawable gives 800 px.
            final int width = (int) Math.ceil((float) defaultHeight * (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
            final int height = defaultHeight;
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
