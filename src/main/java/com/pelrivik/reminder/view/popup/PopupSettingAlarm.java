/*
 * Lets the user change four reminder settings and writes each to preferences the moment its row is
 * tapped. onCreate loads the stored values into the fields and shows them; the click listeners
 * update field, preference and view together and set is_refresh, and the time row hands off to
 * PopupAlarm, whose answer arrives in onActivityResult. The daily switch and a picked time both go
 * through setDailyAlarm, which also reschedules or cancels the alarm at once. exitMenu turns
 * is_refresh into RESULT_OK or RESULT_CANCELED, so the opener learns only that something changed,
 * not what.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.alarm.AlarmController;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.view.activity.BaseActivity;

/**
 * Alarm settings screen: remind type, lock-screen front, daily alarm on/off and its time. Each row
 * writes its preference as soon as it is tapped. The result code only says whether anything
 * changed.
 */
public class PopupSettingAlarm extends BaseActivity {
    Button btnBack;
    TextView textRemindType, textRemindFront, textAlarmOnOff, textAlarmTime;
    RelativeLayout layoutRemindType, layoutRemindFront, layoutAlarmOnOff, layoutAlarmTime;
    TextView btnRemindType, btnAlarmTime;
    ImageView btnRemindFront, btnAlarmOnOff;

    /**
     * These four mirror stored preferences; onCreate overwrites each with the stored value, so the
     * initial values here are only seen before that.
     */
    int remind_flag = Definition.REMIND_FIRSTSCREEN;    // 0: off, 1: first screen on screen off, 2: popup on unlock
    boolean lockscreen_front = false;
    boolean daily_alarm = true;
    String daily_alarm_time;

    /**
     * Set by any tap that writes a preference and by any returned time, and never cleared, so
     * toggling a setting twice still counts as a change.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_alarm);
        initView();
        setBtnClickListener();

        // Same defaults as the readers: ScreenReceiver and ReminderService (1), BaseActivity
        // (false), AlarmController (true, alarm_init_time).
        remind_flag = MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
        setRemindTypeText();

        lockscreen_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
        setCheckImage(btnRemindFront, lockscreen_front);

        daily_alarm = MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true);
        setCheckImage(btnAlarmOnOff, daily_alarm);

        // Kept in the field so the time row can pass the current value to PopupAlarm without
        // reading the preference again.
        daily_alarm_time = MApp.getMAppContext().getDataManager().getPrefString("daily_alarm_time", getString(R.string.alarm_init_time));
        btnAlarmTime.setText(daily_alarm_time);
    }

    @Override
    public void finish() {
        super.finish();
        // 0 leaves the screen underneath without an entering animation; this screen leaves with
        // side_exit.
        overridePendingTransition(0, R.anim.side_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears backgrounds, image drawables and child views of the window after super.onDestroy.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);

        textRemindType = findViewById(R.id.textRemindType);
        textRemindFront = findViewById(R.id.textRemindFront);
        textAlarmOnOff = findViewById(R.id.textAlarmOnOff);
        textAlarmTime = findViewById(R.id.textAlarmTime);

        layoutRemindType = findViewById(R.id.layoutRemindType);
        layoutRemindFront = findViewById(R.id.layoutRemindFront);
        layoutAlarmOnOff = findViewById(R.id.layoutAlarmOnOff);
        layoutAlarmTime = findViewById(R.id.layoutAlarmTime);

        btnRemindType = findViewById(R.id.btnRemindType);
        btnRemindFront = findViewById(R.id.btnRemindFront);
        btnAlarmOnOff = findViewById(R.id.btnAlarmOnOff);
        btnAlarmTime = findViewById(R.id.btnAlarmTime);

        MApp.getMAppContext().setNormalFontToView(textRemindType, btnRemindType, textRemindFront, textAlarmOnOff, textAlarmTime, btnAlarmTime);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitMenu();
            }
        });

        // Cycles 1 → 2 → 0 → 1. A stored value outside 0..2 is shown as 1 and the next tap
        // writes 2.
        layoutRemindType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_refresh = true;
                if (remind_flag == Definition.REMIND_ALARM) {
                    remind_flag = Definition.REMIND_NONE;
                } else if (remind_flag == Definition.REMIND_NONE) {
                    remind_flag = Definition.REMIND_FIRSTSCREEN;
                } else {
                    remind_flag = Definition.REMIND_ALARM;
                }
                // Written immediately; leaving by back does not undo it, since exitMenu only sets
                // the result code.
                MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", remind_flag);
                setRemindTypeText();
            }
        });

        layoutRemindFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_refresh = true;
                // The new value comes from the stored preference rather than the field, so the
                // toggle flips whatever is stored, and field, preference and check image end up
                // the same.
                lockscreen_front = !MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
                MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", lockscreen_front);
                setCheckImage(btnRemindFront, lockscreen_front);
            }
        });

        layoutAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_refresh = true;
                // Negates the stored switch like the row above; setDailyAlarm then stores it and
                // updates the alarm, so the field only tracks the shown state.
                daily_alarm = !MApp.getMAppContext().getDataManager().getPrefBoolean("daily_alarm", true);
                setDailyAlarm(daily_alarm);
            }
        });

        // PopupAlarm takes and returns "HH:mm" under POPUP_ALARM_TIME; its hour and minute
        // fields go through PopupAlarmTime (1127) inside PopupAlarm.
        layoutAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PopupSettingAlarm.this, PopupAlarm.class);
                intent.putExtra(PopupAlarm.POPUP_ALARM_TIME, daily_alarm_time);
                // The answer comes back in onActivityResult under REQ_POPUP_ALARM; nothing is
                // stored here until then.
                moveToActivityForResult(intent, Definition.REQ_POPUP_ALARM);
            }
        });
    }

    /**
     * Any value other than REMIND_NONE or REMIND_ALARM falls to the first-screen label, matching
     * the default branch of the cycle.
     */
    private void setRemindTypeText() {
        if (remind_flag == Definition.REMIND_NONE) {
            btnRemindType.setText(R.string.remind_off);
        } else if (remind_flag == Definition.REMIND_ALARM) {
            btnRemindType.setText(R.string.remind_type_alarm);
        } else {
            btnRemindType.setText(R.string.remind_type_firstscreen);
        }
    }

    /**
     * Shared by the front and daily alarm rows: the check drawable for on, the uncheck drawable
     * for off.
     */
    private void setCheckImage(ImageView view, boolean isOn) {
        if (isOn) {
            view.setImageResource(R.drawable.todo_input_check);
        } else {
            view.setImageResource(R.drawable.todo_input_uncheck);
        }
    }

    /**
     * Stores the switch, then reschedules the daily alarm from the stored time or cancels it.
     */
    private void setDailyAlarm(boolean isOn) {
        MApp.getMAppContext().getDataManager().setPrefBoolean("daily_alarm", isOn);
        setCheckImage(btnAlarmOnOff, isOn);
        if (isOn) {
            AlarmController.getInstance(this).reloadDailyAlarm();
        } else {
            AlarmController.getInstance(this).cancelDailyAlarm();
        }
    }

    /**
     * Both the back button and the hardware back key exit through here, so the result code always
     * reflects is_refresh.
     */
    public void exitMenu() {
        if (is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        // finish plays the side_exit animation from the override, whichever result was set.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Returning true consumes the key so the default back handling does not also run.
            exitMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled picker and a result without an intent; none of these
        // mark a change.
        if (requestCode != Definition.REQ_POPUP_ALARM || resultCode != RESULT_OK || data == null) return;

        // "" is PopupAlarm's no-time answer: the daily alarm is switched off and the stored time
        // is kept, since AlarmReceiver parses it without a check.
        String time = data.getStringExtra(PopupAlarm.POPUP_ALARM_TIME);
        // Any OK answer counts as a change, the empty one included.
        is_refresh = true;
        if (time == null || time.length() == 0) {
            daily_alarm = false;
            setDailyAlarm(false);
            return;
        }

        daily_alarm_time = time;
        // Stored before setDailyAlarm below, so the reschedule from the stored time uses this new
        // value.
        MApp.getMAppContext().getDataManager().setPrefString("daily_alarm_time", daily_alarm_time);
        btnAlarmTime.setText(daily_alarm_time);

        // Picking a time turns the daily alarm on, so the new time takes effect.
        daily_alarm = true;
        setDailyAlarm(true);
    }
}
