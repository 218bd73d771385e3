// Stand-in for the Google Mobile Ads SDK, written for this project: a banner size in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    // Banner height bounds in dp, and the width to height ratio of a standard 320x50 banner.
    private static final int MIN_HEIGHT = 50;
    private static final int MAX_HEIGHT = 90;
    private static final float BANNER_RATIO = 320f / 50f;

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A full-width banner for the given width in dp. The height follows the standard banner ratio
     * within 50..90 dp, and takes at most 15% of the current screen height (but never less than
     * 50 dp), so a landscape screen gets a lower banner.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        int height = Math.round(width / BANNER_RATIO);
        height = Math.max(MIN_HEIGHT, Math.min(MAX_HEIGHT, height));
        int screenHeight = context.getResources().getConfiguration().screenHeightDp;
        if (screenHeight > 0) {
            height = Math.max(MIN_HEIGHT, Math.min(height, screenHeight * 15 / 100));
        }
        return new AdSize(width, height);
    }
}
