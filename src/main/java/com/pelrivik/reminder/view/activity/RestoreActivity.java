/*
 * Shows the to-dos that the database returns as deleted and lets the user restore them one at a
 * time or erase all of them permanently. loadTodoData fills the adapter from a cursor and keeps
 * only rows whose category passes the state check. A tap restores that item. The delete button
 * opens a confirmation popup, and its answer comes back through onActivityResult, which erases
 * every listed item and then reloads. is_refresh records whether anything was touched, so that
 * exitRestore can report RESULT_OK or RESULT_CANCELED to the caller.
 */
package com.pelrivik.reminder.view.activity;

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
import com.pelrivik.reminder.container.list.RestoreListAdapter;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.model.Common.TodoData;

public class RestoreActivity extends BaseActivity {

    LinearLayoutManager linearLayoutManager;
    RestoreListAdapter restoreListAdapter;

    Button btnBack, btnDelete;
    TextView textTitle;
    TextView textGuide;

    RecyclerView listMemo;

    /**
     * Set to true by an item tap or by a press of the delete button, before the outcome is known.
     * It is read only in exitRestore to choose the result code.
     */
    boolean is_refresh = false;

    /**
     * Plays no enter animation (0) and fades this screen out, whether it closes through
     * exitRestore or any other finish call.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Walks the decor view tree through RecycleUtils after the base teardown, then requests a
     * garbage collection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * initView must run before loadTodoData because it creates restoreListAdapter and looks up
     * textGuide, and loadTodoData uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        initView();
        setBtnClickListener();
        loadTodoData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView() {
        btnBack = findViewById(R.id.btnBack);

        btnDelete = findViewById(R.id.btnDelete);

        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textTitle, btnDelete, textGuide);

        listMemo = findViewById(R.id.listMemo);
        linearLayoutManager = new LinearLayoutManager(this);
        listMemo.setLayoutManager(linearLayoutManager);

        // The click listener gets the adapter position, so getItem(position) must refer to the
        // same list that is on screen.
        restoreListAdapter = new RestoreListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                // Set before the category check, so a tap that does not restore anything still
                // makes the screen report RESULT_OK.
                is_refresh = true;

                TodoData todoData = restoreListAdapter.getItem(position);

                // 카테고리가 정상 상태(1)일 때만 복원
                if(MApp.getMAppContext().getDatabase().getCategoryState(todoData.category_id) != 1) return;

                // Gives the restored item getNextTodoOrder() as its order value. The other -1 and
                // null arguments are passed through to updateTodo unchanged.
                MApp.getMAppContext().getDatabase().updateTodo(todoData.todo_id, -1, -1, null, null,
                        null, -1, null, 1, MApp.getMAppContext().getDatabase().getNextTodoOrder());
                // The database row changes first, and only then is the item removed locally. A
                // full notifyDataSetChanged redraws the list, since no single-item notification is
                // sent.
                restoreListAdapter.delData(todoData);
                restoreListAdapter.notifyDataSetChanged();

                // The guide text stands in for the list once the last item has been restored.
                if(restoreListAdapter.getItemCount() == 0) textGuide.setVisibility(View.VISIBLE);
                else textGuide.setVisibility(View.GONE);

                Toast.makeText(RestoreActivity.this, RestoreActivity.this.getString(R.string.restore_complete), Toast.LENGTH_SHORT).show();
            }
        });
        listMemo.setAdapter(restoreListAdapter);
    }

    private void setBtnClickListener(){

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitRestore();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marked before the popup appears, so cancelling the confirmation still returns
                // RESULT_OK.
                is_refresh = true;

                String title = getString(R.string.restore_delete);
                String guide = getString(R.string.restore_delete_guide);

                // 1049: 전체 삭제 확인 팝업 요청 코드
                moveToPopupActivity(RestoreActivity.this, title, guide, getString(R.string.ok), getString(R.string.close), Definition.REQ_POPUP_DELETE);
            }
        });
    }

    /**
     * Reports RESULT_OK when is_refresh is set, so the caller can reload its own data. Otherwise
     * it reports RESULT_CANCELED.
     */
    public void exitRestore(){

        if (is_refresh) setResult(RESULT_OK);
        else setResult(RESULT_CANCELED);

        finish();
    }

    // 삭제된 할 일 목록 가져오기
    public void loadTodoData() {
        // Clearing first keeps the adapter from holding duplicates when this method runs again
        // after a bulk delete.
        restoreListAdapter.clear();

        Cursor c = MApp.getMAppContext().getDatabase().fetchDeletedTodos();
        // The cursor starts before the first row, so each pass calls moveToNext before reading.
        // The loop runs exactly getCount() times.
        int recordCount = c.getCount();

        for (int ii = 0; ii < recordCount; ii++) {

            c.moveToNext();
            // Columns are read by position 0 to 11, so the column order of the fetchDeletedTodos
            // query has to match these indices.
            int todo_id = c.getInt(0);
            int category_id = c.getInt(1);
            int todo_type = c.getInt(2);
            String todo_date = c.getString(3);
            String todo_contents = c.getString(4);
            String todo_memo = c.getString(5);
            int complete = c.getInt(6);
            String complete_date = c.getString(7);
            int state = c.getInt(8);
            String create_date = c.getString(9);
            String delete_date = c.getString(10);
            int todo_order = c.getInt(11);

            TodoData todoData = new TodoData();
            todoData.todo_id = todo_id;
            todoData.category_id = category_id;
            todoData.todo_type = todo_type;
            todoData.todo_date = todo_date;
            todoData.todo_contents = todo_contents;
            todoData.todo_memo = todo_memo;
            todoData.complete = complete;
            todoData.complete_date = complete_date;
            todoData.state = state;
            todoData.create_date = create_date;
            todoData.delete_date = delete_date;
            todoData.todo_order = todo_order;

            if(MApp.getMAppContext().getDatabase().getCategoryState(category_id) != 1) continue;

            restoreListAdapter.addData(todoData);
        }

        // The cursor is closed once every row has been read, before the adapter redraws.
        c.close();
        restoreListAdapter.notifyDataSetChanged();

        if(restoreListAdapter.getItemCount() == 0) textGuide.setVisibility(View.VISIBLE);
        else textGuide.setVisibility(View.GONE);
    }

    /**
     * Any result other than RESULT_OK, such as a dismissed popup, leaves the list untouched. A
     * missing PopupSelectResult extra counts as confirmation because the default is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_POPUP_DELETE: {
                if (data.getBooleanExtra("PopupSelectResult", true)) {

                    for(int ii=0; ii<restoreListAdapter.getItemCount(); ii++) {
                        TodoData todoData = restoreListAdapter.getItem(ii);
                        MApp.getMAppContext().getDatabase().deleteTodoCompletely(todoData.todo_id);
                    }
                    loadTodoData();
                }
            }break;
        }
    }

    /**
     * Routes the back key through exitRestore, so it sets the same result code as btnBack.
     * Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exitRestore();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
