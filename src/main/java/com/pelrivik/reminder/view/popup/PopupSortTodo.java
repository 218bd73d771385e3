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

public class PopupSortTodo extends BaseActivity {

    /**
     * Extra key for the chosen order. The values are 0, 1, 3 and 4, and no constant here uses 2,
     * so a caller must compare against these constants.
     */
    public static final String POPUP_MENU_RESULT = "PopupMenuResult";
    public static final int POPUP_CREATEDATE_LATEST = 0;
    public static final int POPUP_CREATEDATE_OLDEST = 1;
    public static final int POPUP_CHECK_INCOMPLETE = 3;
    public static final int POPUP_CHECK_COMPLETE = 4;

    Button btnBack, btnCreatedateLatest, btnCreatedateOldest, btnCheckIncomplete, btnCheckComplete;
    TextView  textCreatedateLabel, textCheckLabel;

    int selected_menu = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_sort_todo);
        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish() so that every exit path, selection or cancel, fades this
        // screen out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textCreatedateLabel = findViewById(R.id.textCreatedateLabel);
        textCheckLabel = findViewById(R.id.textCheckLabel);

        btnBack = findViewById(R.id.btnBack);
        btnCreatedateLatest = findViewById(R.id.btnCreatedateLatest);
        btnCreatedateOldest = findViewById(R.id.btnCreatedateOldest);
        btnCheckIncomplete = findViewById(R.id.btnCheckIncomplete);
        btnCheckComplete = findViewById(R.id.btnCheckComplete);

        MApp.getMAppContext().setNormalFontToView(btnCreatedateLatest, btnCreatedateOldest, btnCheckIncomplete, btnCheckComplete, textCreatedateLabel, textCheckLabel);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling sets no intent, so the caller gets RESULT_CANCELED and no
                // POPUP_MENU_RESULT extra.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnCreatedateLatest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh intent carries only the chosen order code. The other three order buttons
                // follow the same pattern with their own constants.
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_CREATEDATE_LATEST);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnCreatedateOldest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_CREATEDATE_OLDEST);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnCheckIncomplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_CHECK_INCOMPLETE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnCheckComplete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_MENU_RESULT, POPUP_CHECK_COMPLETE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the back button on the down event only. Returning true keeps the default back
        // handling from also running.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
