/*
 * Shows a small menu with a close button and two choices, and turns the choice into an activity
 * result for the screen that opened it. onCreate inflates the layout, finds the views and wires
 * the buttons, and each button then ends in setResult followed by finish. The add and edit buttons
 * go through selectMenu, which puts the chosen constant in the result intent, while close and back
 * only set the cancelled code.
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
 * Category menu. It returns RESULT_OK with POPUP_POST_MENU_RESULT set to POPUP_CATEGORY_ADD or
 * POPUP_CATEGORY_EDIT; close and back return RESULT_CANCELED with no intent.
 */
public class PopupCategorySelect extends BaseActivity {

    /**
     * Key of the result extra; its value is one of the two menu constants below.
     */
    public static final String POPUP_POST_MENU_RESULT = "PopupPostMenuResult";
    public static final int POPUP_CATEGORY_ADD = 0;
    public static final int POPUP_CATEGORY_EDIT = 1;

    Button btnClose, btnCategoryAdd, btnCategoryManage;
    TextView textTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_category_select);
        // initView must run first, since setBtnClickListener attaches listeners to the buttons it
        // finds.
        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and clears backgrounds, image drawables and child views of
        // the whole window, so this popup's drawables can be freed at once.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so it sets the exit animation: 0 gives the screen shown again
        // no entering animation, and the popup fades out.
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        btnClose = findViewById(R.id.btnClose);
        btnCategoryAdd = findViewById(R.id.btnCategoryAdd);
        btnCategoryManage = findViewById(R.id.btnCategoryManage);
        MApp.getMAppContext().setNormalFontToView(textTitle, btnClose, btnCategoryAdd, btnCategoryManage);
    }

    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnCategoryAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(POPUP_CATEGORY_ADD);
            }
        });

        btnCategoryManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectMenu(POPUP_CATEGORY_EDIT);
            }
        });
    }

    public void selectMenu(int menu) {
        Intent intent = new Intent();
        intent.putExtra(POPUP_POST_MENU_RESULT, menu);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back gives the same cancelled result as the close button.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
