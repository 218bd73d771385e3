/*
 * Shows a popup that explains the "draw over other apps" permission and sends the user to the
 * system screen where it can be granted. Confirm opens that settings page for this package. When
 * the user comes back, onActivityResult checks the permission. If it is granted, the popup returns
 * true; if not, it shows a toast and stays open so the user can try again. Close returns false. A
 * caller can pass PERMISSION_RETRY to swap the guide text.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupPermissionOverlay extends BaseActivity {

    public final static String TAG = "PopupPermissionOverapps";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    /**
     * Intent extra read by initValues; when it is true, textGuide shows the retry wording instead
     * of the layout's default text.
     */
    public static final String PERMISSION_RETRY = "PermissionRetry";

    // content views
    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_permission_overlay);
        initView();
        setBtnClickListener();
        // This must run after initView, because it writes to textGuide, which initView looks up.
        initValues(getIntent());
    }

    private void initValues(Intent intent) {
        boolean is_retry = intent.getBooleanExtra(PERMISSION_RETRY, false);
        if(is_retry) {
            textGuide.setText(R.string.permission_overlay_retry);
        }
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
        // A "package:" URI with this app's name opens the overlay settings page for this app
        // rather than the general list.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        Intent i = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        startActivityForResult(i, Definition.REQ_MANAGE_OVERLAY_PERMISSION);
    }

    //
    // exit overlay permission
    //
    public void exitPermission(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECTION_RESULT, result);
        // RESULT_OK is sent for both a grant and a Close press; the boolean extra is what tells
        // the two apart.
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

        // The settings screen gives no grant result, so resultCode is ignored and the permission
        // is checked again.
        switch(requestCode) {
            case Definition.REQ_MANAGE_OVERLAY_PERMISSION: {
                if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS)) {
                    exitPermission(true);
                } else {
                    UtilManager.ELog(TAG, "Failed [DrawOverlay Permission]");
                    Toast.makeText(this, getString(R.string.permission_overlay_failed), Toast.LENGTH_SHORT).show();
                }
            } break;
        }
    }
}
