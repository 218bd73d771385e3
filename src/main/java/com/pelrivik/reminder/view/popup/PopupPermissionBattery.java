/*
 * Asks the user to exempt this app from battery optimization and reports the outcome to its
 * caller. Confirm opens the system request dialog for this package; when it returns,
 * onActivityResult re-checks the exemption and closes with true in "PopupSelectResult" only if it
 * now holds. Close returns false through the same exitPermission path. The retry extra only
 * relabels the close button.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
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

public class PopupPermissionBattery extends BaseActivity
{
    public static final String TAG = "PopupPermissionBattery";
    /**
     * POPUP_SELECTION_RESULT carries the boolean outcome back; PERMISSION_RETRY is read from the
     * launching intent.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    public static final String PERMISSION_RETRY = "PermissionRetry";

    Button btnClose;
    Button btnConfirm;
    TextView textTitle;
    TextView textGuide;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_permission_battery);
        initView();
        setBtnClickListener();
        // initValues runs after initView because it changes the text of btnClose.
        initValues(getIntent());
    }

    private void initValues(Intent intent)
    {
        boolean isRetry = intent.getBooleanExtra(PERMISSION_RETRY, false);
        // On a retry the close button shows the guide_off string instead of its layout text; what
        // it does stays the same.
        if(isRetry)
        {
            btnClose.setText(R.string.guide_off);
        }
    }

    private void initView()
    {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, textTitle, textGuide);
    }

    private void setBtnClickListener()
    {
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                exitPermission(false);
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                reqPermission();
            }
        });
    }

    public void moveToNoticeActivity(Context context, String title, String message, String buttonTitle, int requestCode, boolean isLong)
    {
        // The size extra is added only for long notices; otherwise PopupNotice falls back to
        // false.
        Intent intent = new Intent(context, PopupNotice.class);
        intent.putExtra(PopupNotice.POPUP_NOTICE_TITLE, title);
        intent.putExtra(PopupNotice.POPUP_NOTICE_MESSAGE, message);
        intent.putExtra(PopupNotice.POPUP_NOTICE_BUTTON, buttonTitle);
        if(isLong)
            intent.putExtra(PopupNotice.POPUP_NOTICE_SIZE, true);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void reqPermission()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The dialog targets this app through a package: URI, and its outcome comes back to
        // onActivityResult under REQ_BATTERY_IGNORE_SETTINGS.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, Definition.REQ_BATTERY_IGNORE_SETTINGS);
    }

    public void exitPermission(boolean isOn)
    {
        Intent intent = new Intent();
        // This is true only after the battery check confirms the exemption; the close button
        // sends false.
        intent.putExtra(POPUP_SELECTION_RESULT, isOn);
        // Both outcomes use RESULT_OK, so the boolean extra alone tells the caller whether the
        // exemption was granted.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back returns false without passing the key to the base handling, so unlike the other
        // popups it neither sets a result nor calls finish here.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // The base class sees the result first; only the battery request code is handled here.
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == Definition.REQ_BATTERY_IGNORE_SETTINGS)
        {
            // The result code is ignored and the exemption is re-checked directly, since the
            // system dialog's result is not relied on.
            // On failure the popup stays open with a toast, so the user can retry or close.
            if(!checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION))
            {
                UtilManager.ELog(TAG, "Failed [Battery Setting]");
                Toast.makeText(PopupPermissionBattery.this, getString(R.string.permission_battery_failed), Toast.LENGTH_SHORT).show();
            }
            else
            {
                exitPermission(true);
            }
        }
    }
}
