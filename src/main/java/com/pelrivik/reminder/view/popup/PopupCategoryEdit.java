/*
 * Lists the stored categories in a reorderable list so the user can rename, delete and drag them,
 * then writes the changes to the database on confirm. loadCategoryListData fills both the adapter
 * and originalList from the same cursor rows, and originalList is the snapshot that confirm and
 * the delete step compare against. A tap stores the row in the shared DataManager.categoryData and
 * opens PopupCategoryEditName, whose reply is applied in onActivityResult. The activity is passed
 * to the adapter as its CategoryDragListener, and onStartDrag hands the given row to the
 * ItemTouchHelper.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.container.list.CategoryEditListAdapter;
import com.pelrivik.reminder.container.list.CategoryEditListViewHolder;
import com.pelrivik.reminder.container.listener.CategoryClickListener;
import com.pelrivik.reminder.container.listener.CategoryDragListener;
import com.pelrivik.reminder.container.listener.CategoryTouchHelperCallback;
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.model.Common.CategoryData;
import com.pelrivik.reminder.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PopupCategoryEdit extends BaseActivity implements CategoryDragListener
{
    /**
     * POPUP_EDIT_RESULT has the same string as PopupCategoryEditName.POPUP_EDIT_RESULT, so
     * onActivityResult can read the rename popup's reply with this class's constant.
     */
    public static final String POPUP_EDIT_RESULT = "PopupCategoryEditResult";
    public static final int POPUP_EDIT_CANCEL = 0;
    public static final int POPUP_EDIT_DONE = 1;

    Button btnClose;
    Button btnConfirm;
    TextView textCategoryTitle;
    TextView textCategoryGuide;
    ItemTouchHelper mItemTouchHelper;
    RecyclerView listEdit;
    CategoryEditListAdapter categoryListAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Categories as loaded, held apart from the adapter's list that deletes and drags change;
     * confirm compares sizes with it and the delete step compares ids.
     */
    List<CategoryData> originalList = new ArrayList<>();
    /**
     * Adapter position of the row sent to the rename popup; -1 until a row is tapped.
     */
    int selectedPosition = -1;


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_edit_category);
        initView();
        setBtnClickListener();
        loadCategoryListData();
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
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);
        textCategoryTitle = findViewById(R.id.textCategoryTitle);
        textCategoryGuide = findViewById(R.id.textCategoryGuide);
        MApp.getMAppContext().setNormalFontToView(textCategoryTitle, btnClose, btnConfirm, textCategoryGuide);


        listEdit = findViewById(R.id.listEdit);

        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);

        categoryListAdapter = new CategoryEditListAdapter(this, new CategoryClickListener()
        {
            // Removes the row from the adapter only; the database delete waits until confirm and
            // the delete prompt are both accepted.
            @Override public void onItemDelte(int delPos)
            {
                CategoryData data = categoryListAdapter.getItem(delPos);
                categoryListAdapter.delData(data);
                categoryListAdapter.notifyItemRemoved(delPos);
            }

            @Override public void onItemClick(int position, View v)
            {
                selectedPosition = position;
                // The tapped row is passed through the static DataManager.categoryData, which
                // PopupCategoryEditName reads in onCreate and overwrites with the new name.
                DataManager.categoryData = categoryListAdapter.getItem(position);
                moveToActivityForResult(PopupCategoryEditName.class, Definition.REQ_EDIT_NAME_CATEGORY_ACTIVITY);
            }
        }, this);

        // The touch helper reaches the adapter through this callback, so drag moves change the
        // adapter's order while originalList keeps the loaded one.
        CategoryTouchHelperCallback callback = new CategoryTouchHelperCallback(categoryListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listEdit);

        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener()
    {
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {

                // A different item count from the snapshot means rows were deleted, so a
                // confirmation prompt opens and the writes happen later in onActivityResult under
                // REQ_POPUP_DELETE; e.g. 4 loaded and 1 deleted gives 3 != 4.
                if(categoryListAdapter.getItemCount() != originalList.size())
                {
                    String title = getString(R.string.category_delete);
                    String msgMiddle = getString(R.string.category_delete_guide);
                    String btnLeft = getString(R.string.ok);
                    String btnRight = getString(R.string.close);

                    moveToPopupActivity(PopupCategoryEdit.this, title, msgMiddle, btnLeft, btnRight, Definition.REQ_POPUP_DELETE);
                }
                else
                {
                    // With no deletions only the order is saved: each row's list index is written
                    // as its order with null in the name slot, so a row dragged from third place
                    // to the top is written with 0.
                    for(int i = 0; i < categoryListAdapter.getItemCount(); i++)
                    {
                        CategoryData data = categoryListAdapter.getItem(i);
                        MApp.getMAppContext().getDatabase().updateCategory(data.category_id, null, i);
                    }

                    Intent intent = new Intent();
                    intent.putExtra(POPUP_EDIT_RESULT, POPUP_EDIT_DONE);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // Cancelling writes nothing for deletes and drags, which were only held in the
                // adapter; a rename has already been saved in onActivityResult.
                setResult(POPUP_EDIT_CANCEL);
                finish();
            }
        });
    }

    public void loadCategoryListData()
    {
        // Columns are read by index (0 id, 1 name, 2 order), so the query's column order has to
        // match.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int nCategoryCount = cursor.getCount();

        // Both lists are cleared first so a reload does not add the rows twice.
        originalList.clear();
        categoryListAdapter.clear();

        for(int i = 0; i < nCategoryCount; i++)
        {
            // Each moveToNext steps from before the first row onto row i; the loop is bounded by
            // getCount.
            cursor.moveToNext();

            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);
            int num_of_todo = MApp.getMAppContext().getDatabase().numOfTodo(category_id);

            CategoryData data = new CategoryData();
            data.category_id = category_id;
            data.category_name = category_name;
            data.category_order = category_order;
            data.num_of_todo = num_of_todo;
            categoryListAdapter.addData(data);
            originalList.add(data);
        }
        cursor.close();

        categoryListAdapter.notifyDataSetChanged();
    }

    public void moveToActivityForResult(Class cls, int requestCode)
    {
        Intent intent = new Intent(this, cls);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target at the top of the
        // task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Any result other than RESULT_OK, including the popups' cancel value 0, is ignored, which
        // also keeps intent from being read when a cancel sent no data.
        if(resultCode != RESULT_OK)
            return;

        switch(requestCode)
        {
            case Definition.REQ_EDIT_NAME_CATEGORY_ACTIVITY:
            {
                int result = intent.getIntExtra(POPUP_EDIT_RESULT, 0);
                if(result == POPUP_EDIT_DONE)
                {
                    // The rename is written at once, with -1 in the order slot, and then the
                    // adapter row at selectedPosition is replaced.
                    MApp.getMAppContext().getDatabase().updateCategory(DataManager.categoryData.category_id, DataManager.categoryData.category_name, -1);
                    categoryListAdapter.modifiedData(selectedPosition, DataManager.categoryData);
                    // originalList keeps the loaded order while a drag changes the adapter's, so
                    // the renamed row is found there by its id, not by the tapped position.
                    for(int i = 0; i < originalList.size(); i++)
                    {
                        if(originalList.get(i).category_id == DataManager.categoryData.category_id)
                            originalList.set(i, DataManager.categoryData);
                    }
                    categoryListAdapter.notifyDataSetChanged();
                }
                break;
            }

            case Definition.REQ_POPUP_DELETE:
            {
                // The "PopupSelectResult" flag defaults to true when absent; true means the left
                // button, labelled with the ok string set above, was chosen.
                boolean isBtnLeft = intent.getBooleanExtra("PopupSelectResult", true);
                if(isBtnLeft)
                {
                    // Each loaded category whose id is no longer in the adapter is deleted; e.g.
                    // loaded ids 3, 5, 8 with 8, 3 remaining deletes only 5.
                    for(int i = 0; i < originalList.size(); i++)
                    {
                        CategoryData originalData = originalList.get(i);
                        boolean isDelete = true;

                        for(int j = 0; j < categoryListAdapter.getItemCount(); j++)
                        {
                            CategoryData afterData = categoryListAdapter.getItem(j);

                            if(originalData.category_id == afterData.category_id)
                            {
                                isDelete = false;
                                break;
                            }
                        }

                        if(isDelete)
                        {
                            // 목록에서 빠진 카테고리 삭제
                            MApp.getMAppContext().getDatabase().deleteCategory(originalData.category_id);
                        }
                    }

                    //삭제이후 각 카테고리 순서 업데이트
                    for(int i = 0; i < categoryListAdapter.getItemCount(); i++)
                    {
                        // Remaining rows then get their index as order: in the example, 8 gets 0
                        // and 3 gets 1.
                        CategoryData data = categoryListAdapter.getItem(i);
                        MApp.getMAppContext().getDatabase().updateCategory(data.category_id, null, i);
                    }

                    // The caller receives the same POPUP_EDIT_DONE result as after a plain
                    // reorder.
                    Intent result = new Intent();
                    result.putExtra(POPUP_EDIT_RESULT, POPUP_EDIT_DONE);
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
            }

        }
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

    @Override public void onStartDrag(CategoryEditListViewHolder viewHolder)
    {
        // Starts a drag for the given row; the ItemTouchHelper then moves it through
        // CategoryTouchHelperCallback.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
