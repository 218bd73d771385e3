/*
 * Shows a popup that offers to remove ads in exchange for watching a rewarded ad. onCreate starts
 * loading the ad in the background. When it loads, it is kept in mRewardedAd and the reward button
 * is restyled. Pressing Reward shows the ad if one is loaded, or a "not ready" toast if not.
 * Earning the reward stores the current time under "ad_remove_time" and finishes with RESULT_OK.
 * Close and the back key finish with RESULT_CANCELED. Every finish uses a fade-out animation.
 */
package com.pelrivik.reminder.view.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.Date;

public class PopupRewardAd extends BaseActivity {

    public final static String TAG = "PopupRewardAd";

    // content views
    Button btnClose;
    Button btnReward;
    TextView textTitle;
    TextView textMessage;
    boolean is_reward_ad_off = false;

    // Reward Ad
    private RewardedAd mRewardedAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_reward);
        initView();
        setBtnClickListener();
        initRewardAd();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //ref release
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        //call gc
        System.gc();
    }

    //
    // over ride finish method
    //
    @Override
    public void finish() {
        super.finish();
        // The animation is set after super.finish(): no enter animation, and fade_out for this
        // popup leaving. Every finish path in this class goes through here.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnReward = findViewById(R.id.btnReward);
        textTitle = findViewById(R.id.textTitle);
        textMessage = findViewById(R.id.textMessage);
        MApp.getMAppContext().setNormalFontToView(textMessage, btnClose, btnReward);
        MApp.getMAppContext().setBoldFontToView(textTitle);
    }

    private void setBtnClickListener() {
        // close
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        // reward
        btnReward.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ad stays null while it is still loading or if loading failed; in both cases
                // the user gets a toast and the popup stays open.
                if(mRewardedAd != null) {
                    // Show Ad
                    Activity activityContext = PopupRewardAd.this;
                    mRewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            UtilManager.ELog(TAG, "Reward Complete!");
                            // Clearing the field means a later press shows the "not ready" toast
                            // instead of showing the same ad object again.
                            mRewardedAd = null;
                            btnReward.setBackgroundResource(R.drawable.gray_button);

                            // set current time to last reward ad time
                            MApp.getMAppContext().getDataManager().setPrefString("ad_remove_time", UtilManager.dateToString(new Date()));

                            // show toast message
                            Toast.makeText(getApplicationContext(), getString(R.string.ad_remove_complete), Toast.LENGTH_SHORT).show();

                            // result ok
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } else {
                    UtilManager.ELog(TAG, "Reward Ad Not ready!");
                    Toast.makeText(getApplicationContext(), getString(R.string.ad_remove_not_ready), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //
    // Method to initialize Reward Ad
    //
    private void initRewardAd() {
        mRewardedAd = null;
        String adUnitId = getString(R.string.admob_reward);
        // In debug mode the test ad unit id replaces the real one.
        if(Definition.DEBUG_MODE) {
            // test id for reward basic
            adUnitId = getString(R.string.admob_test_reward);
        }

        // Loading is asynchronous, and either callback may arrive after the user has already
        // pressed Reward. Until onAdLoaded runs, the button keeps the style and text from the
        // layout.
        RewardedAd.load(this, adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                UtilManager.ELog(TAG, "[" + loadAdError.getCode() + "]Reward onAdFailedToLoad:" + loadAdError.getMessage());
                mRewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                UtilManager.ELog(TAG, "Reward onAdLoaded!");
                mRewardedAd = rewardedAd;
                // The button gets its active style and text only once an ad is ready; it turns
                // gray again after the reward is earned.
                btnReward.setBackgroundResource(R.drawable.send_button);
                btnReward.setText(R.string.ad_remove_reward);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Unlike the permission popups, the back key closes this one with a canceled
                    // result and returns true to consume the press.
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
