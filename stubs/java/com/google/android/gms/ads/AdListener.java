// Stand-in for the Google Mobile Ads SDK, written for this project: banner events. Callers override
// the events they need; the others do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
