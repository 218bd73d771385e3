/*
 * Shows the "other settings" screen, where a repeat mode and a vibration flag are stored in the
 * app's data manager and the other rows open further screens. onCreate reads both preferences once
 * and mirrors them in the repeat button label and the vibration check image. The click handlers
 * read the preference again on every click and write the next value back, so the stored value, not
 * the fields, is what each toggle starts from. The agreement and guide rows open a notice screen
 * through the base class, and the Q&A row hands a prefilled mail to a chooser. The back button and
 * the hardware Back key both leave through exitMenu, which returns RESULT_OK only if the vibration
 * row was clicked.
 */
package com.pelrivik.reminder.view.popup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.view.activity.BaseActivity;

public class PopupSettingOthers extends BaseActivity {
    Button btnBack;
    TextView textPrivate, textService, textQnA, textVibrate, textGuide, btnRepeat, textRepeat;
    RelativeLayout layoutPrivate, layoutService, layoutQnA, layoutVibrate, layoutGuide, layoutRepeat;
    ImageView btnVibrate;
    /**
     * Mirrors the "vibration" preference. The initial false is always overwritten in onCreate,
     * where an unset preference reads as true.
     */
    boolean vibration = false;
    /**
     * Stored repeat mode: 0 and 1 map to their own labels, and any other value maps to the delete
     * label. Clicks cycle it 0 → 1 → 2 → 0.
     */
    int repeat_setting = 0;

    /**
     * Set only by the vibration row's handler, and read only by exitMenu to choose the result
     * code.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_setting_other);
        initView();
        setBtnClickListener();

        // The privacy row is shown only when the configured locale's language is "ko". Once it is
        // GONE, its click listener can never fire.
        if (!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
            layoutPrivate.setVisibility(View.GONE);
        }

        // Uses the same three-way split as the repeat click handler, so an unexpected stored value
        // such as 5 shows the delete label and becomes 0 on the next click.
        repeat_setting = MApp.getMAppContext().getDataManager().getPrefInteger("repeat_setting", 0);
        if (repeat_setting == 0) {
            btnRepeat.setText(R.string.side_menu_repeat_all);
        } else if (repeat_setting == 1) {
            btnRepeat.setText(R.string.side_menu_repeat_complete);
        } else {
            btnRepeat.setText(R.string.side_menu_repeat_delete);
        }

        // Defaults to true, so when nothing has been saved yet the box shows as checked.
        vibration = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);

        if (vibration) {
            btnVibrate.setImageResource(R.drawable.todo_input_check);
        } else {
            btnVibrate.setImageResource(R.drawable.todo_input_uncheck);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this screen closes with side_exit and no enter animation is
        // applied to the screen below.
        overridePendingTransition(0, R.anim.side_exit);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view tree is passed to RecycleUtils only after super.onDestroy(), when no more
        // drawing of these views is expected.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        textPrivate = findViewById(R.id.textPrivate);
        textService = findViewById(R.id.textService);
        textQnA = findViewById(R.id.textQnA);
        textVibrate = findViewById(R.id.textVibrate);
        textGuide = findViewById(R.id.textGuide);
        textRepeat = findViewById(R.id.textRepeat);

        layoutPrivate = findViewById(R.id.layoutPrivate);
        layoutService = findViewById(R.id.layoutService);
        layoutQnA = findViewById(R.id.layoutQnA);
        layoutVibrate = findViewById(R.id.layoutVibrate);
        layoutGuide = findViewById(R.id.layoutGuide);
        layoutRepeat = findViewById(R.id.layoutRepeat);

        btnVibrate = findViewById(R.id.btnVibrate);
        btnRepeat = findViewById(R.id.btnRepeat);

        MApp.getMAppContext().setNormalFontToView(textPrivate, textService, textQnA, textVibrate, textGuide, textRepeat, btnRepeat);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                exitMenu();
            }
        });

        layoutVibrate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Set before the toggle, so any click counts as a change. For example, two clicks
                // put vibration back where it was and still make exitMenu return RESULT_OK.
                is_refresh = true;
                // Reads the stored value rather than the field, so the toggle flips whatever is
                // actually saved.
                vibration = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if (vibration) {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("vibration", false);
                    btnVibrate.setImageResource(R.drawable.todo_input_uncheck);
                } else {
                    MApp.getMAppContext().getDataManager().setPrefBoolean("vibration", true);
                    btnVibrate.setImageResource(R.drawable.todo_input_check);
                }
            }
        });

        layoutRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cycles the stored mode and relabels the button to match. This row does not set
                // is_refresh, so changing only the repeat mode still ends in RESULT_CANCELED.
                repeat_setting = MApp.getMAppContext().getDataManager().getPrefInteger("repeat_setting", 0);
                if (repeat_setting == 0) {
                    MApp.getMAppContext().getDataManager().setPrefInteger("repeat_setting", 1);
                    btnRepeat.setText(R.string.side_menu_repeat_complete);
                } else if (repeat_setting == 1) {
                    MApp.getMAppContext().getDataManager().setPrefInteger("repeat_setting", 2);
                    btnRepeat.setText(R.string.side_menu_repeat_delete);
                } else {
                    MApp.getMAppContext().getDataManager().setPrefInteger("repeat_setting", 0);
                    btnRepeat.setText(R.string.side_menu_repeat_all);
                }
            }
        });

        layoutPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNoticeActivity(PopupSettingOthers.this, getString(R.string.side_menu_private_agreement), getString(R.string.agreement_private), getString(R.string.close), false, 0);
            }
        });

        layoutService.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                moveToNoticeActivity(PopupSettingOthers.this, getString(R.string.side_menu_service_agreement), getString(R.string.agreement_service), getString(R.string.close), false, 0);
            }
        });

        layoutGuide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String sGuide;

                // Builds five numbered guide items, each followed by a blank line, so the text
                // passed on ends in "\n\n".
                sGuide = "1. " + getString(R.string.guide_todo_1) + "\n\n";
                sGuide = sGuide + "2. " + getString(R.string.guide_todo_2) + "\n\n";
                sGuide = sGuide + "3. " + getString(R.string.guide_todo_3) + "\n\n";
                sGuide = sGuide + "4. " + getString(R.string.guide_todo_4) + "\n\n";
                sGuide = sGuide + "5. " + getString(R.string.guide_todo_5) + "\n\n";

                moveToNoticeActivity(PopupSettingOthers.this, getString(R.string.guide_title), sGuide, getString(R.string.close), false, 0);
            }
        });

        layoutQnA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chooser lets the user pick which installed app sends the mail. The subject
                // is the app name in brackets followed by the Q&A label.
                Intent itSend = new Intent(Intent.ACTION_SEND);
                itSend.setType("plain/text");
                String emailAddr[] = {"support@mail.example"};
                itSend.putExtra(Intent.EXTRA_EMAIL, emailAddr);

                // The release string of the Android version and the device model are copied into
                // the body so replies can refer to the sender's setup.
                String version = Build.VERSION.RELEASE;
                String device = Build.MODEL;
                String title = "[" + getString(R.string.app_name) + "] " + getString(R.string.side_menu_qna);
                String body = getString(R.string.setting_qna_guide) + "\n";
                // The device block comes first in the mail body, because EXTRA_TEXT is deviceInfo +
                // body.
                String deviceInfo = "========================\n" + getString(R.string.setting_qna_base) + "\n";
                deviceInfo += getString(R.string.setting_qna_appversion) + " : " + UtilManager.getInstance().getAppVersionString(PopupSettingOthers.this) + "\n";
                deviceInfo += getString(R.string.setting_qna_device) + " : " + device + "\n";
                deviceInfo += getString(R.string.setting_qna_sdk) + " : " + version + "\n========================\n\n";

                itSend.putExtra(Intent.EXTRA_SUBJECT, title);
                itSend.putExtra(Intent.EXTRA_TEXT, deviceInfo + body);

                startActivity(Intent.createChooser(itSend, getString(R.string.side_menu_qna)));
            }
        });
    }

    /**
     * Reports whether the vibration setting was touched (RESULT_OK) or not (RESULT_CANCELED), then
     * closes through the overridden finish().
     */
    public void exitMenu() {
        if (is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of Back is handled. Returning true stops the default back handling,
        // so the result set by exitMenu is the one that reaches the caller.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            exitMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
