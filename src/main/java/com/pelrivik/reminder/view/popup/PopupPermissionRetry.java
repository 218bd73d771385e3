/*
 * Walks the user through the missing permissions one at a time, each in its own popup. Confirm
 * calls checkAllRequests, which opens PopupPermissionOverlay or PopupPermissionBattery for the
 * first permission still missing and returns. When that child popup reports true, onActivityResult
 * calls checkAllRequests again to move on to the next one. When both checks pass, this popup
 * returns true. A child that reports false, or a Close press, ends this popup with false.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupPermissionRetry extends BaseActivity {

    public final static String TAG = "PopupPermissionRetry";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    // content views
    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_retry);
        initView();
        setBtnClickListener();
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, textTitle, textGuide);
    }

    private void setBtnClickListener() {
        // close
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitPermission(false);
            }
        });

        // confirm
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                checkAllRequests();
            }
        });
    }

    //
    // Method to check all requests
    //
    public void checkAllRequests() {
        // check draw overapps permissions
        if(!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)) {
            UtilManager.ELog(TAG, "Request [DrawOverlay Permission]");
            Intent intent = new Intent(this,PopupPermissionOverlay.class);
            startActivityForResult(intent, Definition.REQ_OVERAPPS_PERMISSION);
            return;
        }

        // check battery optimization setting
        if(!checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)) {
            UtilManager.ELog(TAG, "Request [Ignore Battery Optimization Setting]");
            Intent intent = new Intent(this,PopupPermissionBattery.class);
            startActivityForResult(intent, Definition.REQ_BATTERY_SETTING);
            return;
        }

        // complete all permissions
        exitPermission(true);
    }

    //
    // exit permission retry
    //
    public void exitPermission(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);
        // RESULT_OK is set for both success and failure; the caller must read the boolean extra.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    return false;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case Definition.REQ_OVERAPPS_PERMISSION: {
                // A child that finishes without RESULT_OK is ignored, and this popup stays open.
                if(resultCode != RESULT_OK) return;

                // PopupPermissionOverlay writes its answer under the same key string,
                // "PopupSelectResult", so this class's constant reads it.
                boolean result = data.getBooleanExtra(POPUP_SELECTION_RESULT, false);
                if(result) {
                    // The checks run again instead of exiting. Example: both permissions are
                    // missing, so the overlay popup opens; it returns true, so checkAllRequests
                    // opens the battery popup; that returns true, so checkAllRequests reaches
                    // exitPermission(true).
                    checkAllRequests();
                }
                else {
                    exitPermission(false);
                }
            } break;
            case Definition.REQ_BATTERY_SETTING: {
                if(resultCode != RESULT_OK) return;

                boolean result = data.getBooleanExtra(POPUP_SELECTION_RESULT, false);
                if(result) {
                    checkAllRequests();
                }
                else {
                    exitPermission(false);
                }
            } break;
        }
    }
}
