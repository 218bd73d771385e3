// Stand-in for the Google Mobile Ads SDK, written for this project: a banner view. There is no ad
// service; loadAd shows a plain "Ad" placeholder of the banner's size and reports it as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private TextView placeholder;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Shows the placeholder and reports onAdLoaded. Without a size or an ad unit id the load fails
     * instead. Either event is posted to the main thread, so it goes to the listener set at that
     * time, also one set right after this call.
     */
    public void loadAd(AdRequest adRequest) {
        final LoadAdError error;
        if (adSize == null || adUnitId == null || adUnitId.isEmpty()) {
            error = new LoadAdError(ERROR_CODE_INVALID_REQUEST, "The ad size and ad unit id must be set before loadAd.");
        } else {
            error = null;
            showPlaceholder();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (error == null) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    private void showPlaceholder() {
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(Math.round(adSize.width * density),
                Math.round(adSize.height * density), Gravity.CENTER);
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            placeholder.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            placeholder.setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
            addView(placeholder, params);
        } else {
            placeholder.setLayoutParams(params);
        }
    }
}
