/*
 * A numeric keypad activity that picks one hour or minute value and returns it to its caller. The
 * starting value appears as a hint until the first digit is typed. Each digit is appended to a
 * string of at most two characters, which is then clamped to 23 for hours or 59 for minutes.
 * Confirm returns the entered string, which may be empty, with the flag. Close and Back cancel.
 */
package com.pelrivik.reminder.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupAlarmTime extends BaseActivity {
    public static final String TAG = "PopupAlarmTime";
    /**
     * Intent keys: VALUE is the incoming number shown as the hint, FLAG chooses hour or minute and
     * is echoed back, and RESULT carries the entered digits.
     */
    public static final String POPUP_TIME_VALUE = "PopupTimeValue";
    public static final String POPUP_TIME_FLAG = "PopupTimeFlag";
    public static final String POPUP_TIME_RESULT = "PopupTimeResult";

    Button btnClose;
    Button btnConfirm;
    Button btnNum1;
    Button btnNum2;
    Button btnNum3;
    Button btnNum4;
    Button btnNum5;
    Button btnNum6;
    Button btnNum7;
    Button btnNum8;
    Button btnNum9;
    Button btnNum0;
    Button btnDelete;

    TextView textTitle;
    TextView textTime;
    TextView textTimeHint;
    TextView textUnit;

    /**
     * Chooses the clamp limit and the unit label; it is returned unchanged so the caller knows
     * which field to update.
     */
    int time_flag = Definition.TIME_HOUR;
    /**
     * timeHint is the starting value as text, shown until typing begins and again after Delete.
     * selected_time is the typed entry and starts empty.
     */
    String timeHint;
    String selected_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_alarm_time);

        initView();
        setBtnClickListener();
        initValues(getIntent());
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTitle = findViewById(R.id.textTitle);
        textTime = findViewById(R.id.textTime);
        textTimeHint = findViewById(R.id.textTimeHint);
        textUnit = findViewById(R.id.textUnit);

        btnNum1 = findViewById(R.id.btnNum1);
        btnNum2 = findViewById(R.id.btnNum2);
        btnNum3 = findViewById(R.id.btnNum3);
        btnNum4 = findViewById(R.id.btnNum4);
        btnNum5 = findViewById(R.id.btnNum5);
        btnNum6 = findViewById(R.id.btnNum6);
        btnNum7 = findViewById(R.id.btnNum7);
        btnNum8 = findViewById(R.id.btnNum8);
        btnNum9 = findViewById(R.id.btnNum9);
        btnNum0 = findViewById(R.id.btnNum0);
        btnDelete = findViewById(R.id.btnDelete);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, btnNum1, btnNum2, btnNum3, btnNum4, btnNum5, btnNum6, btnNum7, btnNum8, btnNum9, btnNum0, btnDelete, textTitle, textTime, textTimeHint, textUnit);
    }

    private void initValues(Intent intent) {
        // A missing value shows a hint of 0, and a missing flag counts as hour.
        int time = intent.getIntExtra(POPUP_TIME_VALUE, 0);
        time_flag = intent.getIntExtra(POPUP_TIME_FLAG, Definition.TIME_HOUR);
        if (time_flag == Definition.TIME_HOUR) {
            textUnit.setText(R.string.alarm_hour);
        } else {
            textUnit.setText(R.string.alarm_min);
        }
        timeHint = String.valueOf(time);
        selected_time = "";
        textTimeHint.setText(timeHint);
    }

    private void setBtnClickListener() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra(POPUP_TIME_FLAG, time_flag);
                // selected_time may be "" if nothing was typed; PopupAlarm then keeps its old
                // value.
                intent.putExtra(POPUP_TIME_RESULT, selected_time);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        btnNum1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every digit button passes its own string resource to clickNumBtn, which appends
                // and clamps it.
                clickNumBtn ( getString(R.string.num_1) );
            }
        });
        btnNum2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_2) );
            }
        });
        btnNum3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_3) );
            }
        });
        btnNum4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_4) );
            }
        });
        btnNum5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_5) );
            }
        });
        btnNum6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_6) );
            }
        });
        btnNum7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_7) );
            }
        });
        btnNum8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_8) );
            }
        });
        btnNum9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_9) );
            }
        });
        btnNum0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickNumBtn ( getString(R.string.num_0) );
            }
        });
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete clears the whole entry, not one digit, and brings back the hint.
                selected_time = "";
                textTime.setText(selected_time);
                textTimeHint.setText(timeHint);
            }
        });
    }

    /**
     * Appends one digit while fewer than two characters are held, clamps the number, and stores it
     * back as text.
     */
    private void clickNumBtn(String num) {
        textTimeHint.setText("");
        // Once two characters are held, further digits are ignored until Delete.
        if (selected_time.length() < 2) {
            selected_time = selected_time + num;
            int maxHour = 23;
            int maxMin = 59;
            int time = Integer.parseInt(selected_time);
            if (time_flag == Definition.TIME_HOUR) {
                // Hour entries above 23 are clamped: "2" then "5" gives 25, which becomes 23. For
                // minutes, "6" then "5" gives 65, which becomes 59.
                if (time > maxHour) time = maxHour;
            } else {
                if (time >= (maxMin + 1)) time = maxMin;
            }
            // Converting back to text drops a leading zero: "0" then "7" becomes "7", which is one
            // character, so one more digit can be added (e.g. "75", which clamps to 23 for hours).
            selected_time = String.valueOf(time);
            textTime.setText(selected_time);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back cancels without returning the typed value.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
