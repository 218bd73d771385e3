/*
 * Shows a two-button question whose texts the caller passes as intent extras, and reports which
 * button was pressed. onCreate finds the views, wires the buttons, then fills the texts from the
 * starting intent; a missing title or message extra goes to setText as null, which leaves that
 * view empty. Both buttons end in exitSelection, which packs a boolean into the result intent and
 * finishes, while the back key bypasses it.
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

/**
 * Confirm popup whose title, message and two button labels come from intent extras. Either button
 * returns RESULT_OK with POPUP_SELECT_RESULT: true for the first button, false for the second. The
 * back key returns RESULT_CANCELED with no intent.
 */
public class PopupSelection extends BaseActivity {

    public static final String POPUP_TITLE = "PopupTitle";
    public static final String POPUP_MESSAGE = "PopupMessage";
    public static final String POPUP_FIRST_BUTTON = "PopupFirstButton";
    public static final String POPUP_SECOND_BUTTON = "PopupSecondButton";
    /**
     * Key of the boolean in the result intent, present only when the result code is RESULT_OK.
     */
    public static final String POPUP_SELECT_RESULT = "PopupSelectResult";

    TextView textPopupTitle;
    TextView textPopupMessage;
    Button btnPopupFirst;
    Button btnPopupSecond;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_selection);
        initView();
        // The views must be found before the extras below are applied, since the texts are written
        // into these fields.
        setBtnClickListener();

        Intent intent = getIntent();
        textPopupTitle.setText(intent.getStringExtra(POPUP_TITLE));
        textPopupMessage.setText(intent.getStringExtra(POPUP_MESSAGE));
        // A missing button label keeps the label from the layout.
        String firstText = intent.getStringExtra(POPUP_FIRST_BUTTON);
        if(firstText != null) {
            btnPopupFirst.setText(firstText);
        }
        String secondText = intent.getStringExtra(POPUP_SECOND_BUTTON);
        if(secondText != null) {
            btnPopupSecond.setText(secondText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the window's view tree after super.onDestroy so its drawables and child views are
        // not kept alive by this activity.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textPopupTitle = findViewById(R.id.textPopupTitle);
        textPopupMessage = findViewById(R.id.textPopupMessage);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        // Only the title gets the bold font; the message and both buttons use the normal one.
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelection(true);
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelection(false);
            }
        });
    }

    /**
     * The result intent carries true for the first button and false for the second; finish then
     * plays the fade-out set in the override above.
     */
    public void exitSelection(boolean result) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_SELECT_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Callers read a missing result as a confirm, so back sends no RESULT_OK at all.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
