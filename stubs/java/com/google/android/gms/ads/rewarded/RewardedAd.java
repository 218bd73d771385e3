// Stand-in for the Google Mobile Ads SDK, written for this project: a rewarded ad. There is no ad
// service; a load with an ad unit id succeeds, and showing the ad grants its reward (1 "reward").
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static final String TAG = "RewardedAd";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_TYPE = "reward";

    private final String adUnitId;
    private boolean shown = false;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Delivers a loaded ad, or a failure when the ad unit id is missing, on the main thread after
     * this call returns.
     */
    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "The ad unit id is not set."));
                } else {
                    loadCallback.onAdLoaded(new RewardedAd(adUnitId));
                }
            }
        });
    }

    /**
     * Plays the ad: the reward goes to the listener on the main thread. An ad plays once; a second
     * call is ignored.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (shown) {
            Log.w(TAG, "The rewarded ad " + adUnitId + " was already shown.");
            return;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem(REWARD_AMOUNT, REWARD_TYPE));
            }
        });
    }
}
