/*
 * Shows a dialog-style activity where the user types a new category name and hands it back to the
 * caller as an activity result. onCreate inflates the layout, binds the views and wires the two
 * buttons. Confirm checks the name's length and returns RESULT_OK with the name, while close and
 * back return POPUP_ADD_CANCEL with no data. Each of these exits goes through the overridden
 * finish, which hides the keyboard and plays the fade-out.
 */
package com.pelrivik.reminder.view.popup;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupCategoryAdd extends BaseActivity
{

    /**
     * Extra keys and result values read by the caller; POPUP_ADD_CANCEL is 0, the same value as
     * Activity.RESULT_CANCELED, and close and back pass it straight as the result code.
     */
    public static final String POPUP_ADD_RESULT = "PopupCategoryAddResult";
    public static final String POPUP_CATEGORY_NAME = "PopupCategoryEditName";
    public static final int POPUP_ADD_CANCEL = 0;
    public static final int POPUP_ADD_DONE = 1;

    Button btnClose;
    Button btnConfirm;
    EditText editCategory;
    TextView textCategoryTitle;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, because findViewById looks the views up in it.
        setContentView(R.layout.popup_add_category);
        initView();
        setBtnClickListener();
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

        // Hiding the keyboard uses the edit box's window token, so editCategory must already have
        // been bound by initView.
        InputMethodManager imm = ( InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editCategory.getWindowToken(), 0);
        overridePendingTransition(0, R.anim.fade_out);
    }


    private void initView()
    {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);
        editCategory = findViewById(R.id.editCategory);
        textCategoryTitle = findViewById(R.id.textCategoryTitle);
        MApp.getMAppContext().setNormalFontToView(editCategory, textCategoryTitle, btnClose, btnConfirm);
    }

    private void setBtnClickListener()
    {
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Names of 2 to 10 characters pass, counted by String.length; e.g. "a" (1) or an
                // 11-character name shows the toast and the popup stays open.
                if(editCategory.getText().toString().length() < 2 || editCategory.getText().toString().length() > 10)
                {
                    Toast.makeText(PopupCategoryAdd.this, getString(R.string.category_add_err_name_length), Toast.LENGTH_LONG).show();
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra(POPUP_ADD_RESULT, POPUP_ADD_DONE);
                intent.putExtra(POPUP_CATEGORY_NAME, editCategory.getText().toString());
                // The name travels as an extra next to POPUP_ADD_DONE, and the caller reads both
                // under the keys above.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                setResult(POPUP_ADD_CANCEL);
                finish();
            }
        });
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled like the close button, so the caller gets the same cancel result either
        // way instead of the default back behaviour.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            setResult(POPUP_ADD_CANCEL);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
