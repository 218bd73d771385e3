/*
 * Shows a popup that asks the user to allow this app to post notifications, and reports the choice
 * back to the caller that started it for a result. Close returns a false result right away.
 * Confirm, on Android 13 and later, either shows the system permission dialog or opens the app's
 * notification settings, depending on a press counter kept in preferences. Both ways back (the
 * permission callback and the settings screen returning) end in exitPermission(true) once
 * permission is held, which also stores "notification_agreed". While permission is still missing,
 * a toast is shown and the popup stays open.
 */
package com.pelrivik.reminder.view.popup;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupPermissionNoti extends BaseActivity {

    public final static String TAG = "PopupPermissionNoti";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    // content views
    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_noti);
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
                reqPermission();
            }
        });
    }

    //
    // Method to req permission
    //
    public void reqPermission() {
        // check SDK version
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The counter is stored under "noti_permission_agree" and grows on every Confirm
            // press. Example: first press gives count 1 and second press gives 2, so both show the
            // system dialog; the third press gives 3, which is more than 2, so the settings screen
            // opens. Below API 33 this whole block is skipped and Confirm does nothing.
            int count = MApp.getMAppContext().getDataManager().getPrefInteger("noti_permission_agree", 0) + 1;
            MApp.getMAppContext().getDataManager().setPrefInteger("noti_permission_agree", count);
            // after repeated requests, open the app notification settings instead
            if (count > 2) {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                i.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                // The settings screen uses the same request code as the runtime request, so its
                // return is handled in onActivityResult, which checks the permission again.
                startActivityForResult(i, Definition.REQ_NOTIFICATION_SETTINGS);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, Definition.REQ_NOTIFICATION_SETTINGS);
            }
        }
    }

    //
    // exit notification permission
    //
    public void exitPermission(boolean result) {
        // Only a granted result is saved; passing false leaves any earlier "notification_agreed"
        // value unchanged.
        if(result) {
            MApp.getMAppContext().getDataManager().setPrefBoolean("notification_agreed", true);
        }

        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);
        // RESULT_OK is set for both outcomes, so the caller must read the POPUP_SELECTION_RESULT
        // boolean to learn whether permission was granted.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, so the base class's back
        // handling does not receive the press and only the two buttons can close the popup.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        UtilManager.ELog(TAG, "onRequestPermissionsResult:" + requestCode);

        switch(requestCode) {
            case Definition.REQ_NOTIFICATION_SETTINGS: {
                // One permission is requested, so there is normally one entry. An empty array, as
                // on a cancelled request, runs no branch, and the popup stays open with no
                // message.
                for(int result:grantResults) {
                    if(result==PackageManager.PERMISSION_GRANTED) {
                        UtilManager.ELog(TAG, "Notification Permission Complete");
                        exitPermission(true);
                    } else {
                        // The failure toast is skipped when the base class check already reports
                        // notification permission as held.
                        if (!checkNotiPermission()) {
                            UtilManager.ELog(TAG, "Failed [Noti Permission]");
                            Toast.makeText(this, getString(R.string.permission_noti_failed), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } break;
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case Definition.REQ_NOTIFICATION_SETTINGS: {
                // The settings screen's result code says nothing about the grant, so the
                // permission is checked again here and resultCode is ignored.
                if(checkNotiPermission()) {
                    UtilManager.ELog(TAG, "Notification Permission Complete");
                    exitPermission(true);
                } else {
                    UtilManager.ELog(TAG, "Failed [Noti Permission]");
                    Toast.makeText(this, getString(R.string.permission_noti_failed), Toast.LENGTH_SHORT).show();
                }
            } break;
        }
    }
}
