/*
 * Lists the stored categories so the user can pick one. A pick returns RESULT_OK with the chosen
 * category_id under POPUP_CATEGORY_RESULT. With home flag 1, a "total" entry with id -1 is placed
 * first in the list. The add button opens PopupCategoryAdd; the name it returns is inserted into
 * the database and appended to the list. The manage button opens PopupCategoryEdit, and after it
 * returns the list may be reloaded. The back button and the back key both go through exitSelect,
 * which returns RESULT_OK with no data if an edit popup came back OK, and RESULT_CANCELED
 * otherwise.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.list.CategorySelectListAdapter;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.model.Common.CategoryData;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupSelectCategory extends BaseActivity {

    /**
     * Intent extra holding the home flag; 1 adds the "total" entry, and any other value, including
     * the default 0, leaves it out.
     */
    public static final String POPUP_HOME_FLAG = "PopupHomeFlag";
    public static final String POPUP_CATEGORY_RESULT = "PopupCategoryResult";

    // content views
    Button btnBack;
    Button btnCategoryManage;
    Button btnCategoryAdd;
    TextView textTitle;
    TextView textCategoryGuide;
    RecyclerView listEdit;
    TextView textGuide;
    CategorySelectListAdapter categoryListAdapter;
    LinearLayoutManager linearLayoutManager;

    int home_flag = 0;
    /**
     * Set once the edit popup returns RESULT_OK. It makes exitSelect report RESULT_OK without a
     * category, so the caller can tell a changed list apart from a plain cancel.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_select_category);
        initView();
        setBtnClickListener();
        Intent intent = getIntent();
        home_flag = intent.getIntExtra(POPUP_HOME_FLAG, 0);

        // This runs after initView, because loading fills categoryListAdapter, which initView
        // creates.
        loadCategoryListData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //ref release
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        //call gc
        System.gc();
    }

    //
    // over ride finish method
    //
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnCategoryManage = findViewById(R.id.btnCategoryManage);
        btnCategoryAdd = findViewById(R.id.btnCategoryAdd);
        textTitle = findViewById(R.id.textTitle);
        textCategoryGuide = findViewById(R.id.textCategoryGuide);
        textGuide = findViewById(R.id.textGuide);
        MApp.getMAppContext().setNormalFontToView(textTitle, textCategoryGuide, btnCategoryManage, btnCategoryAdd, textGuide);

        listEdit = findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);
        categoryListAdapter = new CategorySelectListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // With home flag 1, position 0 is the "total" entry, so its pick returns
                // category_id -1.
                CategoryData item = categoryListAdapter.getItem(position);
                // close popup
                int category_id = item.category_id;
                Intent intent = new Intent();
                intent.putExtra(POPUP_CATEGORY_RESULT, category_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener() {
        // back button
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitSelect();
            }
        });

        // category add button
        btnCategoryAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataManager.categoryData = null;
                moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_ADD_CATEGORY_ACTIVITY);
            }
        });

        // category edit button
        btnCategoryManage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // if category count is 0, return with message (the total entry of home flag 1 is no category)
                if(categoryListAdapter.getItemCount() == (home_flag == 1 ? 1 : 0)) {
                    Toast.makeText(PopupSelectCategory.this, R.string.main_no_category, Toast.LENGTH_SHORT).show();
                    return;
                }

                moveToActivityForResult(PopupCategoryEdit.class, Definition.REQ_EDIT_CATEGORY_ACTIVITY);
            }
        });
    }

    //
    // exit category select
    //
    public void exitSelect() {
        // Neither branch attaches an intent, so the caller gets null data here, unlike an item
        // pick, which carries POPUP_CATEGORY_RESULT.
        if(is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    //
    // Method to add total category
    //
    public void addTotalCategory() {
        // loadCategoryListData calls this right after clear(), so the "total" entry always lands
        // at position 0, ahead of the rows from the database.
        if(home_flag == 1) {
            CategoryData item = new CategoryData();
            item.category_id = -1;
            item.category_name = getString(R.string.main_total);
            item.category_order = 0;
            categoryListAdapter.addData(item);
        }
    }

    //
    // Method to load category list
    //
    public void loadCategoryListData() {
        // Columns are read by position: 0 as id, 1 as name and 2 as order. This depends on the
        // column order of the cursor that fetchAllCategory returns.
        Cursor c = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int count = c.getCount();
        String name;
        int category_id;
        int category_order;
        // The list is cleared before being refilled, so a reload after an edit does not duplicate
        // entries.
        categoryListAdapter.clear();
        addTotalCategory();
        // The cursor starts before the first row, so moveToNext is called before each read, once
        // for each of the count rows.
        for(int i=0;i<count;i++) {
            c.moveToNext();
            category_id = c.getInt(0);
            name = c.getString(1);
            category_order = c.getInt(2);
            CategoryData item = new CategoryData();
            item.category_id = category_id;
            item.category_name = name;
            item.category_order = category_order;
            categoryListAdapter.addData(item);
        }
        c.close();
        categoryListAdapter.notifyDataSetChanged();
        // The guide text shows only when the list is empty; with home flag 1 that never happens,
        // because of the "total" entry.
        if(categoryListAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        } else {
            textGuide.setVisibility(View.VISIBLE);
        }
    }

    //
    // Method to call activity with ActivityForResult
    //
    public void moveToActivityForResult(Class targetClass, int request_id) {
        Intent intent = new Intent(this, targetClass);
        // SINGLE_TOP together with CLEAR_TOP reuses an instance of the target already on top of
        // the task instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, request_id);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is dropped before the request code is checked, and
        // super.onActivityResult is never called.
        if(resultCode != RESULT_OK) return;

        switch(requestCode) {
            case Definition.REQ_ADD_CATEGORY_ACTIVITY: {
                // The add popup's answer is read by literal key names; 0 is the default used when
                // the key is missing.
                int result = data.getIntExtra("PopupCategoryAddResult", 0);
                if(result == PopupCategoryAdd.POPUP_ADD_DONE) {
                    String category_name = data.getStringExtra("PopupCategoryEditName");
                    //DB insert
                    int category_order = MApp.getMAppContext().getDatabase().getNextCategoryOrder();
                    int category_id = (int)MApp.getMAppContext().getDatabase().createCategory(category_name,category_order);
                    CategoryData item = new CategoryData();
                    item.category_id = category_id;
                    item.category_order = category_order;
                    item.category_name = category_name;
                    item.num_of_todo = 0;
                    categoryListAdapter.addData(item);
                    categoryListAdapter.notifyDataSetChanged();
                    if(categoryListAdapter.getItemCount() > 0) {
                        textGuide.setVisibility(View.GONE);
                    } else {
                        textGuide.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(this, getResources().getString(R.string.category_add_complete), Toast.LENGTH_SHORT).show();
                }
            } break;
            case Definition.REQ_EDIT_CATEGORY_ACTIVITY: {
                // Any RESULT_OK return from the edit popup marks the list as changed, even when
                // its result is not POPUP_EDIT_DONE and no reload happens.
                is_refresh = true;
                int result = data.getIntExtra("PopupCategoryEditResult", 0);
                if(result == PopupCategoryEdit.POPUP_EDIT_DONE) {
                    // 카테고리 리스트 재취득
                    loadCategoryListData();
                }
            } break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // The back key takes the same path as the back button and consumes the press.
                    exitSelect();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
