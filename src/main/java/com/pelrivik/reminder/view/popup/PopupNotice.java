/*
 * Shows a one-button notice whose title, message, button label and size come from the launching
 * intent's extras. onCreate picks the long or the normal layout before binding the views, then
 * fills them. A missing or empty title falls back to a fixed default. Both the button and back
 * return RESULT_OK, so the caller sees the same result however the popup was closed.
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
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupNotice extends BaseActivity
{
    /**
     * Extra keys the launcher fills; PopupPermissionBattery.moveToNoticeActivity is one sender
     * that uses them.
     */
    public static final String POPUP_NOTICE_TITLE = "PopupTitle";
    public static final String POPUP_NOTICE_MESSAGE = "PopupMessage";
    public static final String POPUP_NOTICE_BUTTON = "PopupCloseButton";
    public static final String POPUP_NOTICE_SIZE = "PopupSize";

    TextView textPopupTitle;
    TextView textPopupMessage;
    Button btnNoticeConfirm;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        String title = intent.getStringExtra(POPUP_NOTICE_TITLE);
        if(title == null || title.isEmpty())
            title = "공지사항";
        String msg = intent.getStringExtra(POPUP_NOTICE_MESSAGE);
        String buttonText = intent.getStringExtra(POPUP_NOTICE_BUTTON);
        // The size flag defaults to false, so only a sender that sets it gets the long layout.
        boolean isLong = intent.getBooleanExtra(POPUP_NOTICE_SIZE, false);

        // The layout is chosen before initView, and both layouts need the same view ids for the
        // lookups made there.
        if(isLong)
        {
            setContentView(R.layout.popup_notice_long);
        }
        else
        {
            setContentView(R.layout.popup_notice);
        }
        initView();
        setBtnClickListener();

        textPopupTitle.setText(title);
        // A missing message or button extra arrives as null; unlike the title, no default is
        // applied to them.
        textPopupMessage.setText(msg);
        btnNoticeConfirm.setText(buttonText);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
        System.gc();
    }

    @Override public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }


    private void initView()
    {
        textPopupTitle = findViewById(R.id.textNoticeTitle);
        textPopupMessage = findViewById(R.id.textNoticeMessage);
        btnNoticeConfirm = findViewById(R.id.btnNoticeConfirm);
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
        // Only the title gets the bold font; message and button get the normal one.
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener()
    {
        btnNoticeConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            // Back returns the same RESULT_OK as the button.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
