/*
 * Shows the side menu, whose rows open the alarm, display, other-settings and reward-ad screens
 * for a result. When one of them returns RESULT_OK, onActivityResult records that the caller must
 * refresh. Tapping the blank area or pressing Back fades the blank area out first, and only when
 * the animation ends does exitSideMenu return SIDE_MENU_REFRESH or RESULT_CANCELED. The background
 * row instead always returns SIDE_MENU_BACKGROUND. checkReward turns a stored timestamp into the
 * hours left of the ad-free period. It runs in onCreate and again after the reward screen returns,
 * and it drives both the remove-ads row's look and whether that row opens the reward screen.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.alarm.AlarmController;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;

import java.util.Date;

public class PopupSideMenu extends BaseActivity {
    public static final String TAG = "PopupSideMenu";
    TextView textBackground, textAlarm, textDisplay, textEtc, textRemoveAds, textSettingLabel;
    RelativeLayout layoutBackground, layoutAlarm, layoutDisplay, layoutEtc, layoutRemoveAds;
    /**
     * The area beside the menu. Its INVISIBLE state is what onResume checks to decide whether to
     * replay the fade-in.
     */
    View blank;
    /**
     * Becomes true when any settings screen or the reward screen returns RESULT_OK, and decides
     * what exitSideMenu reports.
     */
    boolean is_refresh = false;
    /**
     * True while the ad-free period has hours left; only checkReward sets it.
     */
    boolean is_reward_ad_off = false;

    /**
     * Extra key under which the caller receives SIDE_MENU_BACKGROUND (0) or SIDE_MENU_REFRESH (1).
     */
    public static final String SIDE_MENU_RESULT = "SideMenuResult";
    public static final int SIDE_MENU_BACKGROUND = 0;
    public static final int SIDE_MENU_REFRESH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_side_menu);
        initView();
        setBtnClickListener();

        // Must run after initView because it writes to textRemoveAds and layoutRemoveAds.
        checkReward();
    }

    private void initView() {
        blank = findViewById(R.id.layoutSpare);
        textSettingLabel = findViewById(R.id.textSettingLabel);
        textAlarm = findViewById(R.id.textAlarm);
        textDisplay = findViewById(R.id.textDisplay);
        textEtc = findViewById(R.id.textEtc);
        textBackground = findViewById(R.id.textBackground);
        textRemoveAds = findViewById(R.id.textRemoveAds);

        layoutAlarm = findViewById(R.id.layoutAlarm);
        layoutDisplay = findViewById(R.id.layoutDisplay);
        layoutEtc = findViewById(R.id.layoutEtc);
        layoutBackground = findViewById(R.id.layoutBackground);
        layoutRemoveAds = findViewById(R.id.layoutRemoveAds);

        MApp.getMAppContext().setNormalFontToView(textSettingLabel, textBackground, textAlarm, textDisplay, textEtc, textRemoveAds);
    }

    private void setBtnClickListener() {
        blank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The activity closes only in onAnimationEnd, so the fade-out plays to the end
                // before exitSideMenu runs.
                Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                out.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);
                        exitSideMenu();
                    }
                });
                blank.startAnimation(out);
            }
        });

        layoutAlarm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without notification permission the permission popup opens first, and its answer
                // comes back under REQ_NOTIFICATION_PERMISSION.
                if (!checkNotiPermission()) {
                    moveToActivityForResult(PopupSideMenu.this, PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
                } else {
                    moveToActivityForResult(PopupSideMenu.this, PopupSettingAlarm.class, Definition.REQ_POPUP_SETTING_ALARM);
                }
            }
        });

        layoutDisplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToActivityForResult(PopupSideMenu.this, PopupSettingDisplay.class, Definition.REQ_POPUP_SETTING_DISPLAY);
            }
        });

        layoutEtc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToActivityForResult(PopupSideMenu.this, PopupSettingOthers.class, Definition.REQ_POPUP_SETTING_OTHERS);
            }
        });

        layoutBackground.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the blank area and returns SIDE_MENU_BACKGROUND whatever is_refresh holds.
                // A refresh earned earlier in this visit is not reported on this path.
                Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                out.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blank.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent();
                        intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_BACKGROUND);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                blank.startAnimation(out);
            }
        });

        layoutRemoveAds.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // During the ad-free period a toast is shown and the reward screen is not opened.
                if (is_reward_ad_off) {
                    Toast.makeText(PopupSideMenu.this, getString(R.string.ad_remove_off), Toast.LENGTH_SHORT).show();
                } else {
                    moveToActivityForResult(PopupSideMenu.this, PopupRewardAd.class, Definition.REQ_REWARD_ADS);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.side_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays the fade-in only when a fade-out listener has already hidden the blank area. On
        // a first resume it is not INVISIBLE, so nothing runs.
        if (blank.getVisibility() == View.INVISIBLE) {
            Animation in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
            in.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    blank.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            blank.startAnimation(in);
        }
    }

    /**
     * Called once the permission popup reports agreement. It sets up notification channels, starts
     * alarms and the service, then reruns the alarm row's listener. That listener checks
     * checkNotiPermission again before choosing which screen to open.
     */
    public void agreedNotiPermission() {
        MApp.getMAppContext().createNotiChannels();
        AlarmController.getInstance(this).startAlarms(false);
        serviceStart();
        layoutAlarm.callOnClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result code, including a cancelled sub-screen,
        // changes nothing.
        switch (resultCode) {
            case RESULT_OK: {
                switch (requestCode) {
                    case Definition.REQ_NOTIFICATION_PERMISSION: {
                        // A missing "PopupSelectResult" extra reads as false and leads to the
                        // notification guide notice.
                        boolean result = data.getBooleanExtra("PopupSelectResult", false);
                        if (result) {
                            agreedNotiPermission();
                        } else {
                            moveToNoticeActivity(this, getString(R.string.noti_guide_title), getString(R.string.noti_guide_message), getString(R.string.close), false, 0);
                        }
                    }
                    break;

                    case Definition.REQ_POPUP_SETTING_ALARM:
                    case Definition.REQ_POPUP_SETTING_DISPLAY:
                    case Definition.REQ_POPUP_SETTING_OTHERS:
                        is_refresh = true;
                        break;

                    // Recomputes the remaining hours so the row's label, colour and
                    // is_reward_ad_off reflect the timestamp the reward screen may have saved.
                    case Definition.REQ_REWARD_ADS: {
                        checkReward();
                        is_refresh = true;
                    }
                    break;
                }
                break;
            }
        }
    }

    /**
     * Puts SIDE_MENU_REFRESH in the result only when a sub-screen returned RESULT_OK. Otherwise it
     * returns RESULT_CANCELED with no extra.
     */
    public void exitSideMenu() {
        if (is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returns true at once to consume Back, while the actual exit waits for the fade-out
            // to end.
            Animation out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    blank.setVisibility(View.INVISIBLE);
                    exitSideMenu();
                }
            });
            blank.startAnimation(out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Computes the remaining hours as 24 minus getDiffHour between the stored "ad_remove_time"
     * stamp and now. For example, if getDiffHour gives 5, diff_time is 19 and the row shows the
     * ad_remove text followed by "(19" and the remained label.
     */
    public void checkReward() {
        // hours left of the 24-hour ad-free period
        int diff_time = 0;
        String tRemoveStamp = MApp.getMAppContext().getDataManager().getPrefString("ad_remove_time", "");
        // When the preference holds nothing, diff_time stays 0 and the row is shown as available.
        if (tRemoveStamp.length() > 0) {
            diff_time = 24 - UtilManager.getDiffHour(UtilManager.stringToDate(tRemoveStamp), new Date());
        }

        UtilManager.ELog(TAG, "remainTime : " + diff_time);

        // The ad-free period counts as over at zero or fewer hours. This covers no stamp at all,
        // exactly 24 hours, and anything older (e.g. 30 hours gives −6).
        if (diff_time <= 0) {
            is_reward_ad_off = false;
            textRemoveAds.setText(R.string.ad_remove_today);
            layoutRemoveAds.setBackgroundColor(UtilManager.getColor(this, R.color.color_pink));
        } else {
            is_reward_ad_off = true;
            String sRewardMessage = getString(R.string.ad_remove) + " (" + diff_time + getString(R.string.ad_remove_remained) + ")";
            textRemoveAds.setText(sRewardMessage);
            layoutRemoveAds.setBackgroundColor(UtilManager.getColor(this, R.color.color_dark_gray));
        }
    }
}
