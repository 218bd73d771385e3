/*
 * A popup activity for choosing an alarm time. It reads a starting "HH:mm" string from its intent
 * and shows the hour and minute on two buttons. Each button opens PopupAlarmTime for a value, and
 * onActivityResult writes the result back to the matching field and button. Confirm returns the
 * time as "HH:mm" with RESULT_OK. "No deadline" returns an empty string with RESULT_OK. Close and
 * Back return RESULT_CANCELED.
 */
package com.pelrivik.reminder.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.view.activity.BaseActivity;

import java.util.Locale;

public class PopupAlarm extends BaseActivity {
    public static final String TAG = "PopupAlarm";
    /**
     * One extra key used both ways: the caller passes the current time under it, and this popup
     * returns either "HH:mm" or "" under it.
     */
    public static final String POPUP_ALARM_TIME = "PopupAlarmTime";

    Button btnClose;
    Button btnConfirm;

    TextView textTitle;
    TextView textGuide;

    Button btnSettingHour;
    TextView textLabelHour;
    Button btnSettingMin;
    TextView textLabelMin;

    Button btnNoDeadline;

    /**
     * The current choice, kept as numbers; they are read when a picker opens and when Confirm
     * builds the result.
     */
    int alarm_hour;
    int alarm_min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_alarm);

        initView();
        setBtnClickListener();
        initValues(getIntent());
    }

    private void initView() {
        btnClose = findViewById(R.id.btnClose);
        btnConfirm = findViewById(R.id.btnConfirm);

        btnSettingHour = findViewById(R.id.btnSettingHour);
        btnSettingMin = findViewById(R.id.btnSettingMin);

        btnNoDeadline = findViewById(R.id.btnNoDeadline);

        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);

        textLabelHour = findViewById(R.id.textLabelHour);
        textLabelMin = findViewById(R.id.textLabelMin);

        MApp.getMAppContext().setNormalFontToView(btnClose, btnConfirm, btnNoDeadline, btnSettingHour, btnSettingMin, textTitle, textGuide, textLabelHour, textLabelMin);
    }

    private void initValues(Intent intent) {
        String hour, min;
        // A non-empty value is split on ':', e.g. "09:30" gives hour 9 and minute 30. A null or
        // empty value starts at 0:00.
        String time = intent.getStringExtra(POPUP_ALARM_TIME);
        if (time != null && time.length() > 0) {
            hour = time.split(":")[0];
            min = time.split(":")[1];
            alarm_hour = Integer.parseInt(hour);
            alarm_min = Integer.parseInt(min);
        } else {
            alarm_hour = 0;
            alarm_min = 0;
        }
        // Shown without zero padding, so 9:05 appears as "9" and "5"; padding is added only in the
        // returned result.
        btnSettingHour.setText(String.valueOf(alarm_hour));
        btnSettingMin.setText(String.valueOf(alarm_min));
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
                // Zero-pads both parts, e.g. hour 9 and minute 5 give "09:05".
                String time = String.format(Locale.getDefault(),"%02d:%02d", alarm_hour, alarm_min);
                Intent intent = new Intent();
                intent.putExtra(POPUP_ALARM_TIME, time);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        btnNoDeadline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // An empty string with RESULT_OK tells the caller "no deadline", which is
                // different from a cancel.
                intent.putExtra(POPUP_ALARM_TIME, "");
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        btnSettingHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the number pad with the current hour as its hint. The flag tells the pad
                // which range to clamp to and comes back in the result.
                Intent intent = new Intent(PopupAlarm.this, PopupAlarmTime.class);
                intent.putExtra(PopupAlarmTime.POPUP_TIME_VALUE, alarm_hour);
                intent.putExtra(PopupAlarmTime.POPUP_TIME_FLAG, Definition.TIME_HOUR);
                moveToPopupForResult(intent, Definition.REQ_POPUP_ALARM_TIME);
            }
        });
        btnSettingMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PopupAlarm.this, PopupAlarmTime.class);
                intent.putExtra(PopupAlarmTime.POPUP_TIME_VALUE, alarm_min);
                intent.putExtra(PopupAlarmTime.POPUP_TIME_FLAG, Definition.TIME_MIN);
                moveToPopupForResult(intent, Definition.REQ_POPUP_ALARM_TIME);
            }
        });
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target at the top of the task
     * instead of stacking a new one. NO_USER_ACTION suppresses the user-leave-hint callback for
     * this activity.
     */
    public void moveToPopupForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back acts like Close: the result is RESULT_CANCELED and the popup finishes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only RESULT_OK from the number pad changes state. The flag decides whether the hour or
        // the minute is updated, and a missing flag counts as hour. An empty result leaves the
        // previous value.
        switch (resultCode) {
            case Activity.RESULT_OK: {
                if (requestCode == Definition.REQ_POPUP_ALARM_TIME) {
                    int flag = data.getIntExtra(PopupAlarmTime.POPUP_TIME_FLAG, Definition.TIME_HOUR);
                    String time = data.getStringExtra(PopupAlarmTime.POPUP_TIME_RESULT);
                    if (time != null && time.length() > 0) {
                        if (flag == Definition.TIME_HOUR) {
                            alarm_hour = Integer.parseInt(time);
                            btnSettingHour.setText(time);
                        } else {
                            alarm_min = Integer.parseInt(time);
                            btnSettingMin.setText(time);
                        }
                    }
                }
            }
        }
    }
}
