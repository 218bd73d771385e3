/*
 * Lets the user rename the category held in the shared DataManager.categoryData, reusing the
 * add-category layout under a different title. onCreate prefills the text box from that shared
 * object. Confirm writes the new name back into it before returning RESULT_OK with
 * POPUP_EDIT_DONE, and the caller then reads the name from the same object. Close and back return
 * POPUP_EDIT_CANCEL and leave the object as it was.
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
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupCategoryEditName extends BaseActivity
{
    Button btnClose;
    Button btnConfirm;
    EditText editCategory;
    TextView textCategoryTitle;

    /**
     * Same key string as PopupCategoryEdit.POPUP_EDIT_RESULT, so the caller reads this reply with
     * its own constant.
     */
    public static final String POPUP_EDIT_RESULT = "PopupCategoryEditResult";
    public static final int POPUP_EDIT_CANCEL = 0;
    public static final int POPUP_EDIT_DONE = 1;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_add_category);
        initView();
        setBtnClickListener();

        // Title and text are set after initView has bound the views; DataManager.categoryData must
        // already hold the category to rename when this popup starts.
        textCategoryTitle.setText(R.string.category_edit_name);
        editCategory.setText(DataManager.categoryData.category_name);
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
        // The keyboard is hidden through the edit box's window token, which needs initView to have
        // bound editCategory.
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
                // The limit here is 2 to 20 characters, while adding allows at most 10, yet the
                // same error text is shown; e.g. a 15-character name passes here.
                if(editCategory.getText().toString().length() < 2 || editCategory.getText().toString().length() > 20)
                {
                    Toast.makeText(PopupCategoryEditName.this, getString(R.string.category_add_err_name_length), Toast.LENGTH_LONG).show();
                    return;
                }

                // The name is stored only after it passes the check, so a rejected entry leaves
                // the shared object unchanged.
                DataManager.categoryData.category_name = editCategory.getText().toString();

                Intent intent = new Intent();
                intent.putExtra(POPUP_EDIT_RESULT, POPUP_EDIT_DONE);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                setResult(POPUP_EDIT_CANCEL);
                finish();
            }
        });
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back behaves like the close button and returns POPUP_EDIT_CANCEL.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK))
        {
            setResult(POPUP_EDIT_CANCEL);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
