/*
 * Runs a swipeable image guide and then walks the user through the permission popups one at a
 * time. On the last page of the pager, the confirm and later buttons replace the next button.
 * Confirm starts checkAllRequests, which launches the first popup whose permission is missing and
 * returns. Each popup's result re-enters checkAllRequests, moving to the next missing permission,
 * until everything is granted or the user declines. The activity always finishes with RESULT_OK
 * and carries the real outcome in the POPUP_GUIDE_RESULT extra.
 */
package com.pelrivik.reminder.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.list.ImageAdapter;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.popup.PopupPermissionBattery;
import com.pelrivik.reminder.view.popup.PopupPermissionNoti;
import com.pelrivik.reminder.view.popup.PopupPermissionOverlay;

public class SettingGuideActivity extends BaseActivity {

    public static final String TAG = "SettingGuideActivity";
    /**
     * The extra key under which exitGuide returns true (all permissions granted) or false
     * (declined or postponed).
     */
    public static final String POPUP_GUIDE_RESULT = "PopupGuideResult";

    ViewPager guidePager;

    ImageAdapter imageSlideAdapter;

    Button btnNext, btnConfirm, btnLater;

    /**
     * Sets both the pager's page count and the index of the last page. With two entries, pages 0
     * and 1 exist and page 1 shows the confirm buttons.
     */
    int[] imgResources = {R.drawable.guide_1, R.drawable.guide_2};

    /**
     * Updated only by onPageSelected, so it tracks the page that was swiped to as well as the one
     * reached through btnNext.
     */
    int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        setBtnClickListener();
        setImageAdapter();
        initValues(getIntent());
    }

    private void initView() {
        guidePager = findViewById(R.id.guidePager);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnLater = findViewById(R.id.btnLater);
        btnNext = findViewById(R.id.btnNext);

        MApp.getMAppContext().setNormalFontToView(btnConfirm, btnLater, btnNext);
    }

    private void setBtnClickListener() {

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From page 0: 0 + 1 < 2, so the pager moves to page 1. On page 1: 2 < 2 is false
                // and nothing happens.
                if (currentPosition + 1 < imgResources.length) {
                    guidePager.setCurrentItem(currentPosition + 1);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAllRequests();
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGuide(false);
            }
        });
    }

    private void setImageAdapter() {
        imageSlideAdapter = new ImageAdapter(this, imgResources);
        guidePager.setAdapter(imageSlideAdapter);

        guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Skips repeat selections of the page already recorded, so the button visibility
                // changes only when the page really changes.
                if (currentPosition == position) return;
                UtilManager.DLog(TAG, "[onPageSelected] " + position);
                currentPosition = position;
                // On the last page the user can finish, and every earlier page offers only the
                // next button.
                if (currentPosition == imgResources.length - 1) {
                    btnConfirm.setVisibility(View.VISIBLE);
                    btnLater.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.GONE);
                } else {
                    btnConfirm.setVisibility(View.GONE);
                    btnLater.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The intent is not read. The method records in preferences that the guide has been opened.
     */
    private void initValues(Intent data){
        MApp.getMAppContext().getDataManager().setPrefBoolean("setting_guide_open", true);
    }

    // 권한 확인 순서: 오버레이(1) -> 배터리 최적화(2) -> 알림(0)
    public void checkAllRequests() {

        // Each check launches at most one popup and returns, so only one permission request is
        // outstanding at a time. A granted result calls this method again, and it then skips the
        // permissions already held.
        if (!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)) {
            UtilManager.ELog(TAG, "Request [DrawOverlay Permission]");
            moveToActivityForResult(new Intent(this, PopupPermissionOverlay.class), Definition.REQ_OVERAPPS_PERMISSION);
            return;
        }

        if (!checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            UtilManager.ELog(TAG, "Request [Ignore Battery Optimization Setting]");
            moveToActivityForResult(new Intent(this, PopupPermissionBattery.class), Definition.REQ_BATTERY_SETTING);
            return;
        }

        if (!checkPermission(Definition.PERMISSION_NOTIFICATION)) {
            UtilManager.ELog(TAG, "Request [Notification Permission]");
            moveToActivityForResult(new Intent(this, PopupPermissionNoti.class), Definition.REQ_NOTIFICATION_PERMISSION);
            return;
        }
        // Reached only after all three checks pass. It records the agreement before reporting
        // success.
        MApp.getMAppContext().getDataManager().setPrefBoolean("notification_agreed", true);

        exitGuide(true);
    }

    /**
     * The result code is RESULT_OK even when result is false, so callers must read the
     * POPUP_GUIDE_RESULT extra rather than the code.
     */
    public void exitGuide(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_GUIDE_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 뒤로 가기 키 무시
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never reached for a back key press. Other keys still get the default
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a popup returns a code other than RESULT_OK, nothing happens and the guide stays on
        // screen, so confirm can be pressed again.
        if (resultCode != RESULT_OK) return;

        switch (requestCode){
            case Definition.REQ_NOTIFICATION_PERMISSION:
            {
                // A missing PopupSelectResult extra counts as declining and ends the guide with
                // false. The same default applies in the two cases below.
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                if(result) {
                    UtilManager.ELog(TAG, "Request [Notification Permission] Complete");
                    checkAllRequests();
                }
                else exitGuide(false);
            } break;
            case Definition.REQ_OVERAPPS_PERMISSION:
            {
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                if(result) {
                    UtilManager.ELog(TAG, "Request [Overlay Permission] Complete");
                    checkAllRequests();
                }
                else exitGuide(false);
            } break;
            case Definition.REQ_BATTERY_SETTING:
            {
                boolean result = data.getBooleanExtra("PopupSelectResult", false);
                if(result) {
                    UtilManager.ELog(TAG, "Request [Battery Permission] Complete");
                    checkAllRequests();
                }
                else exitGuide(false);
            } break;
        }
    }
}
