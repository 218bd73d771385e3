package com.pelrivik.reminder.view.popup;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupTodoInput extends BaseActivity{
    public static final String POPUP_TODO_CATEGORY_ID = "POPUP_TODO_CATEGORY_ID";

    /**
     * Tab indices kept in current_menu. The three tab listeners switch between them, and
     * selectMenuView reads them to highlight one tab.
     */
    public static final int TODO_MENU = 0;
    public static final int DATE_MENU = 1;
    public static final int MEMO_MENU = 2;

    public static final int NONE = 0;
    public static final int DATE = 1;
    public static final int DDAY = 2;
    public static final int REPEAT = 3;

    Button btnBack, btnConfirm, btnCategory, btnDateSetting, btnTimeSetting;

    RelativeLayout layoutTodo, layoutDate, layoutMemo, layoutDateInput;
    RelativeLayout layoutSelectNone, layoutSelectDate, layoutSelectDDay, layoutSelectRepeat;
    ImageView imgSelectNone, imgSelectDate, imgSelectDDay, imgSelectRepeat;
    TextView textTodo, textDate, textMemo;
    TextView textSelectNone, textSelectDate, textSelectDDay, textSelectRepeat;
    TextView textRepeatGuide;

    View lineTodo, lineDate, lineMemo;

    /**
     * Scratch references that selectMenuView reassigns on every call. They carry no state between
     * calls.
     */
    View selectedView, deselectedView1, deselectedView2;
    TextView selectedTextView, deselectedTextView1, deselectedTextView2;

    EditText editTodo, editMemo;

    int current_menu = TODO_MENU;
    /**
     * Changes only through the four layoutSelect* listeners. Each of them returns early when its
     * mode is already chosen.
     */
    int selected_date_menu = NONE;
    /**
     * -1 means no category. Only positive ids get a name shown on btnCategory, and confirm rejects
     * only negative ids.
     */
    int category_id = -1;
    // 선택된 일
    Date selectedTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_todo_input);

        // initView must run before setBtnClickListener so the listeners attach to real views. Both
        // must run before the edit block below, because callOnClick only works once a listener is
        // set.
        initView();
        setBtnClickListener();

        if (DataManager.todoData != null){
            // update
            category_id = DataManager.todoData.category_id;
            editTodo.setText(DataManager.todoData.todo_contents);
            // Only DATE (1) and DDAY (2) have a stored date to parse. REPEAT just selects its row.
            if (DataManager.todoData.todo_type > NONE && DataManager.todoData.todo_type < REPEAT) {
                // 날짜 입력이 되어있을 경우
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    // If the stored string does not parse, selectedTime stays null and no row is
                    // clicked, so the mode stays NONE and the time defaults below.
                    selectedTime = sdf.parse(DataManager.todoData.todo_date);
                } catch (ParseException e) {
                    selectedTime = null;
                }
                // callOnClick runs the row's listener directly, so the check icons, button colours
                // and selected_date_menu all change exactly as if the user had tapped the row.
                if (selectedTime != null){
                    if (DataManager.todoData.todo_type == DATE){
                        // 1.DATE
                        layoutSelectDate.callOnClick();
                    }
                    else{
                        // 2.DDAY
                        layoutSelectDDay.callOnClick();
                    }
                }
            }
            else if (DataManager.todoData.todo_type == REPEAT){
                // 3.반복
                layoutSelectRepeat.callOnClick();
            }
            // An empty or null memo leaves editMemo untouched.
            if (DataManager.todoData.todo_memo != null && DataManager.todoData.todo_memo.length() > 0){
                editMemo.setText(DataManager.todoData.todo_memo);
            }
        }
        else{
            // 새로 추가할 때는 intent 로 전달된 category 사용
            category_id = getIntent().getIntExtra(POPUP_TODO_CATEGORY_ID, -1);
        }

        // Zero and negative ids both show the "no category" label here.
        if (category_id > 0){
            btnCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(category_id));
        }
        else{
            btnCategory.setText(R.string.todo_input_no_category);
        }

        if (selectedTime == null){
            // Defaults to today at midnight. Formatting to yyyy-MM-dd and parsing back drops the
            // time of day, so 15:42 today becomes 00:00 today.
            selectedTime = new Date();

            SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                selectedTime = simpleFormat.parse(simpleFormat.format(selectedTime));
            } catch (ParseException e) {
                selectedTime = new Date();
            }
        }
        // 기본 날짜/시간 표시
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
        // The initial text uses HH:mm, but the picker callbacks use H:mm, so 09:05 shows as 9:05
        // after any pick.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        btnDateSetting.setText(dateFormat.format(selectedTime));
        btnTimeSetting.setText(timeFormat.format(selectedTime));
        // NONE greys out the date and time buttons. They stay clickable, but their listeners
        // return early.
        if (selected_date_menu == NONE){
            // 버튼 비활성화 표시
            btnDateSetting.setTextColor(UtilManager.getColor(this, R.color.color_gray));
            btnTimeSetting.setTextColor(UtilManager.getColor(this, R.color.color_gray));
        }

        // Logs the starting category id for debugging.
        UtilManager.ELog("Input", "CategoryID:" + category_id);

        editTodo.requestFocus();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the whole view tree of the window, then asks for a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void finish() {
        // Every exit path (back button, hardware back and confirm) calls this override, so each
        // one hides the keyboard and plays the fade-out animation.
        super.finish();

        // 가상키보드 자동제어
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses editTodo's window token, which is the same window for every view here, to close the
        // soft keyboard.
        imm.hideSoftInputFromWindow(editTodo.getWindowToken(), 0);

        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Looks up every view from popup_todo_input and applies the app's normal font to the text
     * views.
     */
    private void initView(){
        textTodo = findViewById(R.id.textTodo);
        textDate = findViewById(R.id.textDate);
        textMemo = findViewById(R.id.textMemo);

        lineTodo = findViewById(R.id.lineTodo);
        lineDate = findViewById(R.id.lineDate);
        lineMemo = findViewById(R.id.lineMemo);

        layoutTodo = findViewById(R.id.layoutTodo);
        layoutDate = findViewById(R.id.layoutDate);
        layoutMemo = findViewById(R.id.layoutMemo);

        editTodo = findViewById(R.id.editTodo);
        editMemo = findViewById(R.id.editMemo);

        layoutDateInput = findViewById(R.id.layoutDateInput);
        layoutSelectNone = findViewById(R.id.layoutSelectNone);
        layoutSelectRepeat = findViewById(R.id.layoutSelectRepeat);
        layoutSelectDate = findViewById(R.id.layoutSelectDate);
        layoutSelectDDay = findViewById(R.id.layoutSelectDDay);

        textSelectNone = findViewById(R.id.textSelectNone);
        textSelectRepeat = findViewById(R.id.textSelectRepeat);
        textSelectDate = findViewById(R.id.textSelectDate);
        textSelectDDay = findViewById(R.id.textSelectDDay);
        textRepeatGuide = findViewById(R.id.textRepeatGuide);

        imgSelectNone = findViewById(R.id.imgSelectNone);
        imgSelectRepeat = findViewById(R.id.imgSelectRepeat);
        imgSelectDate = findViewById(R.id.imgSelectDate);
        imgSelectDDay = findViewById(R.id.imgSelectDDay);

        btnCategory = findViewById(R.id.btnCategory);
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnDateSetting = findViewById(R.id.btnDateSetting);
        btnTimeSetting = findViewById(R.id.btnTimeSetting);

        MApp.getMAppContext().setNormalFontToView(btnDateSetting, btnTimeSetting, textTodo, textDate, textMemo, textSelectNone, textSelectRepeat,
                textSelectDate, textSelectDDay, editTodo, editMemo, btnCategory, textRepeatGuide);
    }
    /**
     * Wires every click handler. The handlers share current_menu, selected_date_menu, category_id
     * and selectedTime, so a change made in one handler is seen by the others.
     */
    private void setBtnClickListener(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String todoContents, memo, todoDate=null, created_date;
                int todoType;

                // Only empty text is refused. A string of spaces passes because the text is not
                // trimmed.
                if (editTodo.getText().toString().length() < 1){
                    Toast.makeText(PopupTodoInput.this, getString(R.string.todo_input_title_guide), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Blocks saving after the category popup came back with no data, which sets
                // category_id to -1.
                if (category_id < 0){
                    Toast.makeText(PopupTodoInput.this, getString(R.string.main_no_category), Toast.LENGTH_SHORT).show();
                    return;
                }

                todoContents = editTodo.getText().toString();
                memo = editMemo.getText().toString();

                // The date mode becomes the stored type, so 0 means none, 1 date, 2 d-day and 3
                // repeat.
                todoType = selected_date_menu;

                SimpleDateFormat calendarFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (selected_date_menu > NONE) {
                    if (selectedTime != null) {
                        // DATE setting
                        todoDate = calendarFormat.format(selectedTime);
                    }
                    else{
                        // 날짜가 없으면 NONE 으로 저장
                        todoType = NONE;
                    }
                }
                // The creation timestamp is used only by createTodo below.
                created_date = calendarFormat.format(new Date());

                if (DataManager.todoData != null){
                    MApp.getMAppContext().getDatabase().updateTodo(DataManager.todoData.todo_id, category_id,
                            todoType, todoDate, todoContents, memo, -1, null, -1, -1L);
                }
                else {
                    MApp.getMAppContext().getDatabase().createTodo(category_id, todoType, todoDate, todoContents, memo, created_date,
                            MApp.getMAppContext().getDatabase().getNextTodoOrder());
                }

                // 현재 선택된 카테고리 자동저장기능
                if (category_id != MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1)){
                    // The preference is written only when the category differs from the stored
                    // one.
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
                }

                // Clears the shared edit target before returning so that later screens see no
                // pending edit.
                DataManager.todoData = null;
                setResult(RESULT_OK);
                finish();
            }
        });
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen category comes back in onActivityResult under
                // REQ_POPUP_CATEGORY_SELECT.
                moveToActivityForResult(PopupSelectCategory.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });
        btnDateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pickers work only in DATE and DDAY modes, and REPEAT also hides both buttons.
                if (selected_date_menu == NONE || selected_date_menu == REPEAT) {
                    return;
                }
                DatePickerDialog.OnDateSetListener mListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar tempTime = Calendar.getInstance();
                        tempTime.setTime(selectedTime);
                        Calendar newTime = Calendar.getInstance();
                        // Replaces the day and keeps the hour and minute. The five-argument set
                        // leaves seconds and milliseconds from the current clock reading of
                        // getInstance, so the saved seconds are not zero.
                        newTime.set(year, monthOfYear, dayOfMonth, tempTime.get(Calendar.HOUR_OF_DAY), tempTime.get(Calendar.MINUTE));
                        selectedTime = newTime.getTime();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
                        // Uses H:mm without a leading zero, so 7:30 rather than 07:30.
                        SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                        btnDateSetting.setText(dateFormat.format(selectedTime));
                        btnTimeSetting.setText(timeFormat.format(selectedTime));
                    }
                };
                // DatePickerDialog takes a zero-based month, hence the -1 on the value from
                // UtilManager.getMonth.
                DatePickerDialog alert = new DatePickerDialog(PopupTodoInput.this, DatePickerDialog.THEME_HOLO_DARK, mListener,
                        UtilManager.getYear(selectedTime), UtilManager.getMonth(selectedTime)-1, UtilManager.getDay(selectedTime));
                alert.show();
            }
        });
        btnTimeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_date_menu == NONE || selected_date_menu == REPEAT) {
                    return;
                }
                TimePickerDialog.OnTimeSetListener mListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        Calendar tempTime = Calendar.getInstance();
                        tempTime.setTime(selectedTime);
                        Calendar newTime = Calendar.getInstance();
                        // Keeps the year, month and day and replaces only the hour and minute. As
                        // in the date callback, seconds come from the current clock.
                        newTime.set(tempTime.get(Calendar.YEAR), tempTime.get(Calendar.MONTH), tempTime.get(Calendar.DAY_OF_MONTH),
                                hourOfDay, minute);
                        selectedTime = newTime.getTime();

                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy. MM. dd", Locale.getDefault());
                        SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                        btnDateSetting.setText(dateFormat.format(selectedTime));
                        btnTimeSetting.setText(timeFormat.format(selectedTime));
                    }
                };
                // The final true selects the 24-hour clock layout.
                TimePickerDialog alert = new TimePickerDialog(PopupTodoInput.this, TimePickerDialog.THEME_HOLO_DARK,
                        mListener, UtilManager.getHour(selectedTime), UtilManager.getMin(selectedTime), true);
                alert.show();
            }
        });

        layoutSelectNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap does nothing, which also makes a callOnClick on the current mode
                // harmless.
                if (selected_date_menu == NONE){
                    return;
                }
                selected_date_menu = NONE;
                imgSelectNone.setImageResource(R.drawable.todo_input_check);
                imgSelectRepeat.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectDate.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectDDay.setImageResource(R.drawable.todo_input_uncheck);

                // NONE shows the date and time buttons again, in case REPEAT had hidden them, but
                // greys them out.
                textRepeatGuide.setVisibility(View.GONE);
                btnDateSetting.setVisibility(View.VISIBLE);
                btnTimeSetting.setVisibility(View.VISIBLE);
                // 버튼 비활성화 표시
                btnDateSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this, R.color.color_gray));
                btnTimeSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this,R.color.color_gray));
            }
        });

        layoutSelectRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap does nothing.
                if (selected_date_menu == REPEAT){
                    return;
                }
                selected_date_menu = REPEAT;
                imgSelectNone.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectRepeat.setImageResource(R.drawable.todo_input_check);
                imgSelectDate.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectDDay.setImageResource(R.drawable.todo_input_uncheck);

                // REPEAT swaps the date and time buttons for the guide text. selectedTime is kept
                // and still saved on confirm.
                textRepeatGuide.setVisibility(View.VISIBLE);
                btnDateSetting.setVisibility(View.GONE);
                btnTimeSetting.setVisibility(View.GONE);
                // 버튼 비활성화 표시
                btnDateSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this, R.color.color_gray));
                btnTimeSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this,R.color.color_gray));
            }
        });
        layoutSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap does nothing.
                if (selected_date_menu == DATE){
                    return;
                }
                // DATE shows the date and time buttons in the active text colour so both pickers
                // open.
                selected_date_menu = DATE;
                imgSelectNone.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectRepeat.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectDate.setImageResource(R.drawable.todo_input_check);
                imgSelectDDay.setImageResource(R.drawable.todo_input_uncheck);

                textRepeatGuide.setVisibility(View.GONE);
                btnDateSetting.setVisibility(View.VISIBLE);
                btnTimeSetting.setVisibility(View.VISIBLE);
                btnDateSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this, R.color.color_black_text));
                btnTimeSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this,R.color.color_black_text));
            }
        });
        layoutSelectDDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap does nothing.
                if (selected_date_menu == DDAY){
                    return;
                }
                // DDAY looks and behaves like DATE here. Only the saved type differs.
                selected_date_menu = DDAY;
                imgSelectNone.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectRepeat.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectDate.setImageResource(R.drawable.todo_input_uncheck);
                imgSelectDDay.setImageResource(R.drawable.todo_input_check);

                textRepeatGuide.setVisibility(View.GONE);
                btnDateSetting.setVisibility(View.VISIBLE);
                btnTimeSetting.setVisibility(View.VISIBLE);
                btnDateSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this, R.color.color_black_text));
                btnTimeSetting.setTextColor(UtilManager.getColor(PopupTodoInput.this,R.color.color_black_text));
            }
        });

        layoutTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler ignores a tap on the tab that is already shown, then updates
                // the underline and colours through selectMenuView.
                if (current_menu == TODO_MENU){
                    return;
                }
                current_menu = TODO_MENU;
                selectMenuView();

                editTodo.setVisibility(View.VISIBLE);
                layoutDateInput.setVisibility(View.GONE);
                editMemo.setVisibility(View.GONE);

                editTodo.requestFocus();
            }
        });
        layoutDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_menu == DATE_MENU){
                    return;
                }
                current_menu = DATE_MENU;
                selectMenuView();

                editTodo.setVisibility(View.GONE);
                // The date tab shows only the mode rows and the pickers, and does not move focus.
                layoutDateInput.setVisibility(View.VISIBLE);
                editMemo.setVisibility(View.GONE);
            }
        });
        layoutMemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current_menu == MEMO_MENU){
                    return;
                }
                current_menu = MEMO_MENU;
                selectMenuView();

                editTodo.setVisibility(View.GONE);
                layoutDateInput.setVisibility(View.GONE);
                // The memo area becomes the only visible input and takes focus.
                editMemo.setVisibility(View.VISIBLE);

                editMemo.requestFocus();
            }
        });
    }

    public void selectMenuView(){
        if (current_menu == TODO_MENU){
            selectedView = lineTodo;
            deselectedView1 = lineDate;
            deselectedView2 = lineMemo;
            selectedTextView = textTodo;
            deselectedTextView1 = textDate;
            deselectedTextView2 = textMemo;
        } else if (current_menu ==  DATE_MENU){
            selectedView = lineDate;
            deselectedView1 = lineTodo;
            deselectedView2 = lineMemo;
            selectedTextView = textDate;
            deselectedTextView1 = textTodo;
            deselectedTextView2 = textMemo;
        } else{
            selectedView = lineMemo;
            deselectedView1 = lineTodo;
            deselectedView2 = lineDate;
            selectedTextView = textMemo;
            deselectedTextView1 = textTodo;
            deselectedTextView2 = textDate;
        }

        // Shows the underline of the selected tab and hides the other two.
        selectedView.setVisibility(View.VISIBLE);
        deselectedView1.setVisibility(View.GONE);
        deselectedView2.setVisibility(View.GONE);
        selectedTextView.setTextColor(UtilManager.getColor(this, R.color.color_pink));
        deselectedTextView1.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray));
        deselectedTextView2.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray));
    }

    public void moveToActivityForResult(Class<?> next, int requestCode){
        Intent intent = new Intent(PopupTodoInput.this, next);
        // CLEAR_TOP and SINGLE_TOP reuse an existing instance of the target if one is already in
        // the task. NO_USER_ACTION avoids a user-leaving callback here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        // A fade-in for the popup, with no exit animation for this screen.
        overridePendingTransition(R.anim.fade_in, 0);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Hardware back acts like btnBack and returns RESULT_CANCELED. Other keys fall through to
        // the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled category popup leaves category_id and the
        // label unchanged.
        switch (resultCode){
            case RESULT_OK:
                // 결과를 받아와서 처리하는 부분
                switch (requestCode){
                    case Definition.REQ_POPUP_CATEGORY_SELECT:
                        // 카테고리 변경이 발생함
                        if (data == null){
                            // 선택된 카테고리가 없음
                            category_id = -1;
                            // A result with no data clears the category to -1, and confirm then
                            // refuses to save until a new category is picked.
                            btnCategory.setText(R.string.todo_input_no_category);
                            return;
                        }
                        // A missing extra gives -1. Ids of 0 or below show the "no category"
                        // label.
                        category_id = data.getIntExtra("PopupCategoryResult", -1);
                        if (category_id > 0){
                            btnCategory.setText(MApp.getMAppContext().getDatabase().getCategoryName(category_id));
                        }
                        else{
                            btnCategory.setText(R.string.todo_input_no_category);
                        }
                        break;
                }
                break;
        }
    }
}
