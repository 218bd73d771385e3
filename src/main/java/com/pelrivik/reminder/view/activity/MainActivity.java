/*
 * Runs the main to-do screen: a horizontal strip of categories above a list of to-dos, both
 * rebuilt from the app database through the shared singleton returned by MApp.getMAppContext().
 * The screen also drives the first-run and permission flows, a daily reset of repeating to-dos,
 * and one-shot sorting, and it keeps the widget and notification in step through broadcasts. Each
 * popup is opened with a request code, and onActivityResult dispatches on that code to refresh or
 * continue a flow. The field selectedCategoryID holds the shown category, with -1 meaning the
 * total view, and it is mirrored in the "selected_category" preference. refreshData reads that
 * preference back before reloading both lists.
 */
package com.pelrivik.reminder.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.alarm.AlarmController;
import com.pelrivik.reminder.alarm.NotificationHelper;
import com.pelrivik.reminder.container.list.CategoryListAdapter;
import com.pelrivik.reminder.container.list.TodoListAdapter;
import com.pelrivik.reminder.container.list.TodoListViewHolder;
import com.pelrivik.reminder.container.listener.ItemClickSupport;
import com.pelrivik.reminder.container.listener.MainListClickListener;
import com.pelrivik.reminder.container.listener.TodoClickListener;
import com.pelrivik.reminder.container.listener.TodoDragListener;
import com.pelrivik.reminder.container.listener.TodoTouchHelperCallback;
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.RecycleUtils;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.model.Common.CategoryData;
import com.pelrivik.reminder.model.Common.TodoData;
import com.pelrivik.reminder.model.Request.AppInfo;
import com.pelrivik.reminder.model.Request.FCMRegister;
import com.pelrivik.reminder.model.Response.RAppInfo;
import com.pelrivik.reminder.model.Response.RFCMRegister;
import com.pelrivik.reminder.model.Response.RWisesaying;
import com.pelrivik.reminder.network.RManager.RetrofitManager;
import com.pelrivik.reminder.view.popup.PopupCategoryAdd;
import com.pelrivik.reminder.view.popup.PopupCategoryEdit;
import com.pelrivik.reminder.view.popup.PopupCategorySelect;
import com.pelrivik.reminder.view.popup.PopupPermissionBattery;
import com.pelrivik.reminder.view.popup.PopupPermissionNoti;
import com.pelrivik.reminder.view.popup.PopupPermissionOverlay;
import com.pelrivik.reminder.view.popup.PopupPermissionRetry;
import com.pelrivik.reminder.view.popup.PopupSelectCategory;
import com.pelrivik.reminder.view.popup.PopupSideMenu;
import com.pelrivik.reminder.view.popup.PopupSortTodo;
import com.pelrivik.reminder.view.popup.PopupTodoInput;
import com.pelrivik.reminder.view.widget.ReminderWidget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity implements TodoDragListener {
    public static final String TAG = "MainActivity";

    /**
     * The category strip is filled by loadCategoryData only when the "category_type" preference is
     * 0; otherwise it is hidden and textCategory shows the selection instead.
     */
    RecyclerView    listCategory;
    CategoryListAdapter     categoryListAdapter;
    LinearLayoutManager     linearLayoutManager;

    RecyclerView    listTodo;
    LinearLayoutManager     todoLinearLayoutManager;
    TodoListAdapter todoListAdapter;

    TextView    textLockTime;
    TextView    textLockDate;
    TextView    textGoodWord;
    Button      btnEditCategory;
    Button      btnLockMenu;
    Button      btnLockRestore;
    Button      btnLockAdd;
    Button      btnDelete;
    Button      btnSort;
    Button      btnLockClose;
    Button      btnMenu;
    Button      btnRemindOff;
    TextView    textGuide;

    RelativeLayout      layoutTopbar;
    RelativeLayout      layoutGoodWord;
    View                lineGoodWord;

    RelativeLayout  layoutAdView;
    /**
     * The Retrofit calls are held in fields so each request stays referenced while it is enqueued;
     * the callbacks update this activity's views.
     */
    Call<RAppInfo>  appInfoCall;
    Call<RFCMRegister> gcmRegisterCall;
    Call<RWisesaying> goodWordCall;

    /**
     * Fetched lazily on the first delete or complete that needs to vibrate, then reused.
     */
    private Vibrator vibrator;

    /**
     * -1 stands for the synthetic total category that loadCategoryData appends, so -1 shows to-dos
     * from every category.
     */
    int selectedCategoryID = -1;
    /**
     * Pending sort chosen in PopupSortTodo; any value of 0 or more makes the next loadTodoData
     * rewrite stored orders, after which it goes back to -1.
     */
    int sort_memo = -1;

    /**
     * Attached to listTodo in initView; onStartDrag forwards drag starts from list rows to it.
     */
    ItemTouchHelper mItemTouchHelper;

    /**
     * Set from preferences in onResume or from the server reply in appInfoNext, and opened when
     * the update notice returns RESULT_OK.
     */
    String update_url;

    /**
     * initView must run first because every later step reads or writes the views it looks up;
     * checkIntent runs last so a widget add request sees loaded categories.
     */
    protected  void onCreate(Bundle SavedInstanceState){
        super.onCreate(SavedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setBtnClickListener();
        initValues();
        checkIntent(getIntent());
    }

    TextView    textCategory;

    /**
     * Runs the start-up sequence once per creation: background, one-time guide localization,
     * launch counting with permission checks, header visibility, quote fetch, list load and banner
     * setup.
     */
    private void initValues(){
        UtilManager.ELog(TAG, "initValues");

        setBackgroundImg();

        updateHelpGuide();

        // The count read here is the value before this launch, so the very first launch passes 0
        // to checkPrermissions and stores 1.
        int open_num = MApp.getMAppContext().getDataManager().getPrefInteger("open_num", 0);
        MApp.getMAppContext().getDataManager().setPrefInteger("open_num", open_num + 1);
        checkPrermissions(open_num);

        // When the time bar is shown the standalone menu button is hidden, and the reverse, so
        // exactly one of the two menu entry points is visible.
        boolean view_time = MApp.getMAppContext().getDataManager().getPrefBoolean("view_time", true);
        if(view_time){
            layoutTopbar.setVisibility(View.VISIBLE);
            btnMenu.setVisibility(View.GONE);
        } else {
            layoutTopbar.setVisibility(View.GONE);
            btnMenu.setVisibility(View.VISIBLE);
        }

        boolean good_word = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
        if(good_word){
            getGoodWord();
        } else {
            layoutGoodWord.setVisibility(View.GONE);
            lineGoodWord.setVisibility(View.GONE);
        }

        refreshData();

        boolean inApp = MApp.getMAppContext().getDataManager().getPrefBoolean("inapp_purchased", false);
        // Ads stay off after an in-app purchase or while the launch count before this launch is 5
        // or less, so launches with counts 0 to 5 show no banner; from count 6 on the flag is
        // stored as true before startBannerAd reads it.
        if(inApp || open_num <= 5){
            MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", false);
        } else {
            MApp.getMAppContext().getDataManager().setPrefBoolean("ad_enable_nv", true);
        }

        startBannerAd();
    }

    /**
     * Removes the notification posted under Definition.NOTIFICATION_DAILY once the user has opened
     * the app.
     */
    public void cancelDailyNotification(){
        UtilManager.ELog(TAG, "cancelDailyNotification");
        NotificationHelper.getInstance(this).getNotiManager().cancel(Definition.NOTIFICATION_DAILY);
    }

    /**
     * Creates the notification channels before scheduling the daily alarm and starting the
     * service, so anything they post has a channel to use.
     */
    public void startMainService(){
        MApp.getMAppContext().createNotiChannels();
        AlarmController.getInstance(this).startDailyAlarm();
        serviceStart();
    }

    /**
     * With notification permission granted, starts the service and then decides the remind button
     * and guide from the overlay and battery permissions; without it, opens the notification
     * permission popup, whose result re-enters here through resultPermissionPopup.
     */
    public void checkPrermissions(int open_num){
        if(checkNotiPermission()){
            startMainService();
            cancelDailyNotification();
            // Reminders count as enabled only when both the overlay and the battery-optimization
            // permissions are granted.
            boolean remind = (checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION));
            if(!remind){
                btnRemindOff.setVisibility(View.GONE);
                // The guide opens unconditionally until "setting_guide_open" is true; afterwards
                // it reappears only on selected launch counts, and otherwise checkRetry runs once
                // the remind flag has left REMIND_NONE.
                boolean guide_open = MApp.getMAppContext().getDataManager().getPrefBoolean("setting_guide_open", false);
                if(!guide_open){
                    moveToActivityForResult(this, SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                } else {
                    if(open_num == 5 || open_num%10 == 9){  //5번째와 9,19,29번째 보여줌.
                        moveToActivityForResult(this, SettingGuideActivity.class, Definition.REQ_REMIND_GUIDE);
                    } else if(MApp.getMAppContext().getDataManager().getPrefInteger("remind_flag", Definition.REMIND_NONE) != Definition.REMIND_NONE){
                        checkRetry();
                    }
                }
            } else {
                // The date string uses the same "yyyy.MM.dd" pattern as the button click handler
                // so the stored "remind_off_date" can be compared directly with today.
                Date dateNow = new Date();
                String date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(dateNow);
                int todoAlarm = MApp.getMAppContext().getDatabase().numOfTodoForRemind();
                // With no to-dos due for reminding the button offers to turn reminders off for
                // today; with some due it is hidden and any stored off-date is cleared.
                if(todoAlarm == 0) {
                    btnRemindOff.setVisibility(View.VISIBLE);
                    btnRemindOff.setText(R.string.remind_off_today);
                } else {
                    btnRemindOff.setVisibility(View.GONE);
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                }

                String pref_remind_date = MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", "");
                if(date.contentEquals(pref_remind_date)){
                    btnRemindOff.setVisibility(View.VISIBLE);
                    btnRemindOff.setText(R.string.remind_on_today);
                }
            }
        } else {
            moveToPopupForResult(this, PopupPermissionNoti.class, Definition.REQ_NOTIFICATION_PERMISSION);
        }
    }

    /**
     * Picks the retry popup from the two permission states: both missing opens the combined retry,
     * only overlay missing opens the overlay popup and only battery missing opens the battery
     * popup. With both granted nothing opens.
     */
    public void checkRetry(){
        if(!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && !checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)){
            moveToActivityForResult(new Intent(this, PopupPermissionRetry.class), Definition.REQ_RETRY_PERMISSIONS);
        } else if(!checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)){
            Intent intent = new Intent(this, PopupPermissionOverlay.class);
            // The extra tells the permission popup it was opened as a retry rather than from the
            // first guide.
            intent.putExtra("PermissionRetry", true);
            moveToActivityForResult(intent, Definition.REQ_RETRY_OVERLAY);
        } else if(checkPermission(Definition.PERMISSION_DRAW_OVERLAYS) && !checkPermission(Definition.PERMISSION_IG_BATTERY_OPTIMIZATION)){
            Intent intent = new Intent(this, PopupPermissionBattery.class);
            intent.putExtra("PermissionRetry", true);
            moveToActivityForResult(intent, Definition.REQ_RETRY_BATTERY);
        }
    }

    /**
     * Common handler for the guide and permission popups; requestCode selects the follow-up and
     * permission is the boolean the popup returned.
     */
    public void resultPermissionPopup(int requestCode, boolean permission){
        switch(requestCode){
            case Definition.REQ_REMIND_GUIDE:
                if(permission){
                    // Recording REMIND_FIRSTSCREEN moves the remind flag off REMIND_NONE, which
                    // later lets checkPrermissions fall through to checkRetry on launches that do
                    // not reopen the guide.
                    MApp.getMAppContext().getDataManager().setPrefInteger("remind_flag", Definition.REMIND_FIRSTSCREEN);
                    Toast.makeText(this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                } else {
                    moveToNoticeActivity(this, getString(R.string.noti_setting_title),
                            getString(R.string.noti_setting_message), getString(R.string.close), false, 0);
                }
                break;
            case Definition.REQ_NOTIFICATION_PERMISSION:
                if(permission){
                    // Granting the notification permission reruns the checks with 0; since 0 is
                    // neither 5 nor ends in 9, the guide is not forced again by count and only the
                    // remind-flag path can open a popup.
                    checkPrermissions(0);
                } else {
                    moveToNoticeActivity(this, getString(R.string.noti_guide_title),
                            getString(R.string.noti_guide_message), getString(R.string.close), false, 0);
                }
                break;
            case Definition.REQ_RETRY_PERMISSIONS:
            case Definition.REQ_RETRY_BATTERY:
            case Definition.REQ_RETRY_OVERLAY:
                if(permission){
                    Toast.makeText(this, getString(R.string.guide_complete), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.permission_retry_faied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Marks that an ad load was asked for, then builds the banner through startBannerAd.
     */
    private void loadAd(){
        isAdLoad = true;
        startBannerAd();
    }

    boolean updatePopup = false;
    boolean is_refresh = false;
    /**
     * Reloads from persisted state: the selected category is read back from preferences first, so
     * both lists use the same id. loadCategoryData may reset it to -1 when that category no longer
     * exists.
     */
    public void refreshData(){
        selectedCategoryID = MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1);

        loadCategoryData();
        loadTodoData(selectedCategoryID);
    }

    @Override
    public void onNewIntent(Intent intent){
        UtilManager.ELog(TAG, "onNewIntent");
        refreshData();
        checkIntent(intent);
    }

    public void checkIntent(Intent intent){
        if(intent != null){
            UtilManager.ELog(TAG, "checkIntent");
            if(intent.getAction() != null && intent.getAction().contentEquals("com.pelrivik.memo.ADD_ACTION")){
                UtilManager.ELog(TAG, "WIDGET_ADD_ACTION");
                DataManager.todoData = null;
                moveToAdd();
            } else {
                is_refresh = true;
            }
        }
    }

    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    boolean isAdLoad = false;
    /**
     * Each call adds a fresh AdView into layoutAdView when banners are enabled; on a load failure
     * the whole container is hidden.
     */
    public void startBannerAd(){
        layoutAdView = findViewById(R.id.layoutAdView);
        if(checkBannerEnable()){
            layoutAdView.setVisibility(View.VISIBLE);
            AdView adView = getAdView(this);
            layoutAdView.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Clearing the minimum height lets the container shrink to the loaded banner's
                    // own height.
                    layoutAdView.setMinimumHeight(0);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    UtilManager.ELog(TAG, "errorCode:" + adError.getCode() + "\nerrorMessage:" + adError.getMessage());
                    layoutAdView.setVisibility(View.GONE);
                }
            });
        } else {
            layoutAdView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the banner area if ads were turned off while the screen was open, such as after a
     * purchase made from the side menu or background screen; it never shows a hidden banner again.
     */
    public void checkAdEnable(){
        if(!checkBannerEnable()){
            layoutAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy(){
        // After the base teardown, walks the whole view tree through RecycleUtils so views and
        // bitmaps held by the layout are released together.
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    /**
     * Tells the running notification service to rebuild its content through a local broadcast;
     * skipped without notification permission.
     */
    public void updateService(){
        if(checkNotiPermission()){
            UtilManager.ELog(TAG, "updateNoti");
            Intent intent = new Intent("com.pelrivik.reminder.NOTI_RELOAD");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Sends an explicit broadcast to ReminderWidget so the widget list reloads, then refreshes the
     * notification through updateService; called whenever the user leaves or closes this screen.
     */
    public void updateWidget(){
        UtilManager.ELog(TAG, "updateWidget");

        Intent intent = new Intent(this, ReminderWidget.class);
        intent.setAction("com.pelrivik.reminder.LIST_REFRESH_LOAD");
        sendBroadcast(intent);

        updateService();
    }

    @Override
    public void onUserLeaveHint(){
        UtilManager.ELog(TAG, "onUserLeaveHint");
        updateWidget();
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume(){
        // The clock and date texts are set only here, so they show the time of the last resume and
        // do not tick while the screen stays open.
        super.onResume();

        setCurrentTime();

        String update_version = MApp.getMAppContext().getDataManager().getPrefString("update_version", "1.0.0");
        // The versions are compared part by part as numbers, so "1.9.0" sorts below "1.10.0".
        // While the stored version is higher, the whole else branch (token upload, app info,
        // repeat reset) is skipped on every resume.
        if(UtilManager.compareVersion(UtilManager.getInstance().getAppVersionString(this), update_version) < 0){
            // updatePopup stops a second update notice from stacking on top of the first when the
            // activity resumes while it is showing; it is reset when the notice returns RESULT_OK.
            if(updatePopup){
                return;
            }

            updatePopup = true;

            // Falls back to the app's own store link and default text when no server-provided
            // update details were saved.
            update_url = MApp.getMAppContext().getDataManager().getPrefString("update_url", getString(R.string.app_url));
            String update_msg = MApp.getMAppContext().getDataManager().getPrefString("update_message", getString(R.string.update));
            moveToNoticeActivity(this, getString(R.string.update_title),
                    update_msg, getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        } else {
            // "fcm_registration" stays true until the server accepts the token in gcmRegisterNext,
            // so the upload is retried on each resume until then.
            boolean fcm_registration = MApp.getMAppContext().getDataManager().getPrefBoolean("fcm_registration", false);
            if(fcm_registration) {
                sendRegistrationToServer();
            }

            Date dateNow = new Date();
            // Day stamps use "yyyy.MM.dd", so both checks below fire on the first resume of each
            // calendar day and at most once per day.
            String today_access_date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(dateNow);

            // App info is sent once per day; its reply may store a newer "update_version" that
            // makes later resumes take the update branch above.
            String last_access_date = MApp.getMAppContext().getDataManager().getPrefString("access_date","");
            if(!today_access_date.contentEquals(last_access_date)){
                MApp.getMAppContext().getDataManager().setPrefString("access_date", today_access_date);
                sendAppInfo();
            }

            // Repeating to-dos are reset once per calendar day; the date is stored before
            // resetRepeat runs, so a crash during the reset does not repeat it on the same day.
            String repeat_date = MApp.getMAppContext().getDataManager().getPrefString("repeat_date","");
            if(!today_access_date.contentEquals(repeat_date)){
                is_refresh = true;
                MApp.getMAppContext().getDataManager().setPrefString("repeat_date", today_access_date);
                resetRepeat();
            }
        }
    }

    /**
     * Resets every row that fetchTodoRepeat returns, according to the "repeat_setting" preference,
     * then reloads both lists.
     */
    public void resetRepeat(){
        Cursor todoCursor = MApp.getMAppContext().getDatabase().fetchTodoRepeat();
        // Rows are read by position with moveToNext from before the first row; columns 0 to 2 are
        // the id, the state and the stored order.
        int todoSize = todoCursor.getCount();
        for(int i=0; i<todoSize; i++){
            todoCursor.moveToNext();
            int todo_id = todoCursor.getInt(0);
            int state = todoCursor.getInt(1);
            int stored_order = todoCursor.getInt(2);

            int todo_order;

            // Rows in state 9 (deleted) are moved to a fresh order from getNextTodoOrder. Every other row
            // keeps its stored order.
            if (state == 9) {
                todo_order = MApp.getMAppContext().getDatabase().getNextTodoOrder();
            } else {
                todo_order = stored_order;
            }

            // By the pattern of the other calls in this class, -1 and null are passed for fields
            // that are not being changed. Setting 0 clears completion and passes 1 as the ninth
            // argument; setting 1 only clears completion; any other setting leaves completion and
            // passes 1 as the ninth argument.
            int repeat_setting = MApp.getMAppContext().getDataManager().getPrefInteger("repeat_setting", 0);
            if(repeat_setting == 0){
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, 0, null, 1, todo_order);
            } else if(repeat_setting == 1){
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, 0, null, -1, todo_order);
            } else {
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, -1, null, 1, todo_order);
            }
        }

        todoCursor.close();

        refreshData();
    }

    /**
     * The time is always shown as 24-hour "H:mm", for example 9:05; the date pattern is chosen
     * from the app's configured language.
     */
    public void setCurrentTime(){
        SimpleDateFormat set_HM = new SimpleDateFormat("H:mm", Locale.getDefault());

        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        Locale locale = configuration.locale;

        String targetFormat;
        // English gives a date like "Tuesday, Mar 5" and every other language except Korean gives
        // "Tuesday, 5 Mar", with names in the default locale.
        if(locale.getLanguage().contentEquals("en")){
            targetFormat = "EEEE, MMM d";
        } else if(locale.getLanguage().contentEquals("ko")){
            targetFormat = "M월 d일 EE요일";
        } else {
            targetFormat = "EEEE, d MMM";
        }
        SimpleDateFormat set_EM = new SimpleDateFormat(targetFormat, Locale.getDefault());
        Date nowTime = new Date();
        String set_HM_Value = set_HM.format(nowTime);
        String set_EM_Value = set_EM.format(nowTime);
        textLockTime.setText(set_HM_Value);
        textLockDate.setText(set_EM_Value);
    }

    ImageView   imgLockBG;
    RelativeLayout  frontBG;

    /**
     * Looks up every view and wires both lists: the category strip with its click handler, and the
     * to-do list with its adapter, double-click handling and drag support.
     */
    private void initView() {
        btnLockMenu = findViewById(R.id.btnLockMenu);
        btnLockClose = findViewById(R.id.btnLockClose);
        btnLockRestore = findViewById(R.id.btnLockRestore);
        btnLockAdd = findViewById(R.id.btnLockAdd);
        btnEditCategory = findViewById(R.id.btnEditCategory);
        btnMenu = findViewById(R.id.btnMenu);
        btnSort = findViewById(R.id.btnSort);
        btnDelete = findViewById(R.id.btnDelete);

        btnRemindOff = findViewById(R.id.btnRemindOff);

        textGoodWord = findViewById(R.id.textGoodWord);
        textLockTime = findViewById(R.id.textLockTime);
        textLockDate = findViewById(R.id.textLockDate);
        textGuide = findViewById(R.id.textGuide);
        textCategory = findViewById(R.id.textCategory);

        imgLockBG = findViewById(R.id.imgLockBG);

        layoutTopbar = findViewById(R.id.layoutTopbar);
        layoutGoodWord = findViewById(R.id.layoutGoodWord);
        lineGoodWord = findViewById(R.id.lineGoodWord);

        listCategory = findViewById(R.id.listCategory);
        listTodo = findViewById(R.id.listTodo);

        frontBG = findViewById(R.id.frontBG);

        // Applies the user's chosen normal font to the text views here; the same list is reapplied
        // when the side menu reports a font change.
        MApp.getMAppContext().setNormalFontToView(textGoodWord, textLockTime, textLockDate, btnEditCategory, textGuide, btnRemindOff);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        listCategory.setLayoutManager(linearLayoutManager);
        // Tapping a category marks it selected in the adapter, stores it in preferences so
        // refreshData and the widget use it, and reloads only the to-do list.
        categoryListAdapter = new CategoryListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                CategoryData categoryData = categoryListAdapter.getItem(pos);
                selectedCategoryID = categoryData.category_id;
                categoryListAdapter.selectedCategory = selectedCategoryID;
                categoryListAdapter.notifyDataSetChanged();
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", selectedCategoryID);

                loadTodoData(selectedCategoryID);
            }
        });

        listCategory.setAdapter(categoryListAdapter);

        todoLinearLayoutManager = new LinearLayoutManager(this);
        listTodo.setLayoutManager(todoLinearLayoutManager);

        // The adapter reports deletes and completion toggles back through this listener with the
        // row position; the activity updates the database and the adapter.
        todoListAdapter = new TodoListAdapter(this, new TodoClickListener() {
            @Override
            public void onItemDelte(int pos) {
                is_refresh = true;

                // The item is removed from the adapter before the database delete so that
                // notifyItemRemoved(pos) matches the adapter's new contents.
                TodoData removeData = todoListAdapter.getItem(pos);
                todoListAdapter.delData(removeData);
                SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date todayDate = new Date();

                // The delete carries a timestamp in "yyyy-MM-dd HH:mm:ss", which lets deleted rows
                // be ordered, for example by setRestoreLatest and the restore screen.
                MApp.getMAppContext().getDatabase().deleteTodo(removeData.todo_id, removeData.category_id, format.format(todayDate));

                todoListAdapter.notifyItemRemoved(pos);
                // The guide text is shown when the last visible to-do is deleted, matching what
                // loadTodoData does after a reload.
                if(todoListAdapter.getItemCount() == 0){
                    textGuide.setVisibility(View.VISIBLE);
                } else {
                    textGuide.setVisibility(View.GONE);
                }

                boolean vibration = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                if(vibration){
                    if(vibrator == null){
                        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    }
                    // Buzzes for 100 ms at amplitude 50 out of the allowed 1 to 255.
                    vibrator.vibrate(VibrationEffect.createOneShot(100L, 50));
                }

                // Category counts change after a delete, so only the category strip is rebuilt;
                // the to-do list was already updated in place.
                loadCategoryData();
            }

            @Override
            public void onItemComplete(int pos) {
                is_refresh = true;

                try {
                    // Toggles completion: completing stamps the current time, while un-completing
                    // passes a null date along with complete 0. The order argument -1L leaves the
                    // position alone.
                    TodoData todoData = todoListAdapter.getItem(pos);
                    String complete_date = null;
                    if(todoData.complete == 1){
                        todoData.complete = 0;
                    } else {
                        todoData.complete = 1;
                        SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date todayDate = new Date();
                        complete_date = format.format(todayDate);
                    }

                    MApp.getMAppContext().getDatabase().updateTodo(todoData.todo_id , -1, -1, null, null, null, todoData.complete, complete_date, -1, -1L);

                    // The row is redrawn in place because only its completion state changed; the
                    // list order is not reloaded.
                    todoListAdapter.notifyItemChanged(pos);

                    boolean vibration = MApp.getMAppContext().getDataManager().getPrefBoolean("vibration", true);
                    if(vibration){
                        if(vibrator == null){
                            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        }
                        vibrator.vibrate(VibrationEffect.createOneShot(100L, 50));
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onItemClick(int pos) {

            }
        }, this);

        // Tells the RecyclerView the adapter reports stable item ids, which keeps row identity
        // across the reloads driven by notifyDataSetChanged.
        todoListAdapter.setHasStableIds(true);

        ItemClickSupport.addTo(listTodo).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            }

            @Override
            public void onItemDoubleClicked(RecyclerView recyclerView, int position, View v) {
                try {
                    DataManager.todoData = todoListAdapter.getItem(position);
                    moveToInputActivity(false);
                } catch (ArrayIndexOutOfBoundsException ignored){
                    // If the tapped position is out of range the adapter is stale, so both lists
                    // are reloaded.
                    refreshData();

                }
            }
        });

        // The callback gets both the adapter and this activity, so moves reach the adapter and
        // drags can be started through onStartDrag.
        TodoTouchHelperCallback todoTouchHelperCallback = new TodoTouchHelperCallback(todoListAdapter, this);
        mItemTouchHelper = new ItemTouchHelper(todoTouchHelperCallback);
        mItemTouchHelper.attachToRecyclerView(listTodo);

        listTodo.setAdapter(todoListAdapter);
    }

    /**
     * Attaches click handlers to the buttons; each one either toggles a preference in place or
     * opens a popup whose result is handled in onActivityResult.
     */
    private void setBtnClickListener(){
        btnRemindOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles today's reminder mute: if the stored off-date is today it is cleared,
                // otherwise today is stored. The button text and toast follow the new state.
                Date dateNow = new Date();
                String date = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(dateNow);

                String pref_remind_date = MApp.getMAppContext().getDataManager().getPrefString("remind_off_date", "");
                if(date.contentEquals(pref_remind_date)){
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                    btnRemindOff.setText(R.string.remind_off_today);
                    Toast.makeText(MainActivity.this, getString(R.string.remind_on_today_guide), Toast.LENGTH_SHORT).show();
                } else {
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", date);
                    btnRemindOff.setText(R.string.remind_on_today);
                    Toast.makeText(MainActivity.this, getString(R.string.remind_off_today_guide), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnLockClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the current list to the widget and notification before closing, the same
                // as the back key's path without a review prompt.
                updateWidget();
                finish();
            }
        });

        btnEditCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In strip mode the button opens a small menu whose result chooses add or edit; in
                // single-title mode it opens the category selector like tapping the title.
                if(MApp.getMAppContext().getDataManager().getPrefInteger("category_type",0) == 0) {
                    moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_SELECT_CATEGORY_ACTIVITY);
                } else {
                    moveToCategoryActivity();
                }
            }
        });

        textCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToCategoryActivity();
            }
        });

        btnLockAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataManager.todoData = null;
                moveToInputActivity(false);
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = getString(R.string.delete_all);
                String message = getString(R.string.delete_all_guide);
                // The confirmation popup's answer comes back under REQ_POPUP_DELETE, where only
                // completed to-dos in the current list are deleted.
                moveToPopupActivity(MainActivity.this, title, message, getString(R.string.ok), getString(R.string.close), Definition.REQ_POPUP_DELETE);
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivityForResult(PopupSortTodo.class, Definition.REQ_POPUP_SORT_TODO);
            }
        });

        btnLockRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToActivityForResult(RestoreActivity.class, Definition.REQ_RESTORE_ACTIVITY);
            }
        });

        btnLockMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMenuActivity();
            }
        });
    }

    /**
     * Runs once, guarded by "first_guide_localization": on non-Korean devices it rewrites category
     * 1 and to-dos 1 to 5 with localized guide text, passing only the name or contents and -1 or
     * null for everything else.
     */
    public void updateHelpGuide() {
        boolean localization = MApp.getMAppContext().getDataManager().getPrefBoolean("first_guide_localization", false);
        if(!localization){
            MApp.getMAppContext().getDataManager().setPrefBoolean("first_guide_localization", true);
            Configuration configuration = getApplicationContext().getResources().getConfiguration();
            Locale locale = configuration.locale;
            if(!locale.getLanguage().contentEquals("ko")){   //한국어 아닌 경우에만 변경.
                MApp.getMAppContext().getDatabase().updateCategory(1, getString(R.string.guide_basic_category), 0);
                MApp.getMAppContext().getDatabase().updateTodo(1, -1, -1, null, getString(R.string.guide_todo_1), null, -1, null, -1, -1L);
                MApp.getMAppContext().getDatabase().updateTodo(2, -1, -1, null, getString(R.string.guide_todo_2), null, -1, null, -1, -1L);
                MApp.getMAppContext().getDatabase().updateTodo(3, -1, -1, null, getString(R.string.guide_todo_3), null, -1, null, -1, -1L);
                MApp.getMAppContext().getDatabase().updateTodo(4, -1, -1, null, getString(R.string.guide_todo_4), null, -1, null, -1, -1L);
                MApp.getMAppContext().getDatabase().updateTodo(5, -1, -1, null, getString(R.string.guide_todo_5), null, -1, null, -1, -1L);

            }
        }
    }

    /**
     * Rebuilds the category display from the database: in strip mode it lists every category plus
     * a synthetic total with id -1, and in title mode it only writes "name (count)" into
     * textCategory.
     */
    public void loadCategoryData(){
        if(MApp.getMAppContext().getDataManager().getPrefInteger("category_type",0) == 0){
            textCategory.setVisibility(View.GONE);
            listCategory.setVisibility(View.VISIBLE);
            btnEditCategory.setText(R.string.main_category_edit);

            categoryListAdapter.clear();
            Cursor categoryCursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
            int categorySize = categoryCursor.getCount();
            boolean categoryCheck = false;
            int totalTodo = 0;
            // Each category's to-do count is summed into the total entry, so with counts 2, 0 and
            // 5 the total item shows 7.
            for(int i=0; i<categorySize; i++){
                categoryCursor.moveToNext();
                int category_id = categoryCursor.getInt(0);
                String category_name = categoryCursor.getString(1);
                int category_order = categoryCursor.getInt(2);
                int todoNumOfTodo = MApp.getMAppContext().getDatabase().numOfTodo(category_id);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_order = category_order;
                categoryData.num_of_todo = todoNumOfTodo;
                totalTodo = totalTodo + todoNumOfTodo;

                categoryListAdapter.addData(categoryData);

                // Tracks whether the remembered selection still exists; a deleted category leaves
                // categoryCheck false and the selection falls back to the total.
                if(selectedCategoryID == category_id){
                    categoryCheck = true;
                }
            }
            categoryCursor.close();

            CategoryData totalCategoryData = new CategoryData();
            totalCategoryData.category_id = -1;
            totalCategoryData.category_name = getString(R.string.main_total);
            totalCategoryData.category_order = -1;
            totalCategoryData.num_of_todo = totalTodo;
            categoryListAdapter.addData(totalCategoryData);

            if(!categoryCheck){
                selectedCategoryID = -1;
            }

            categoryListAdapter.selectedCategory = selectedCategoryID;

            // The adapter's own sort decides where the total entry lands; the scroll index is
            // searched after sorting so it points to the selected item's final position.
            categoryListAdapter.sort();
            categoryListAdapter.notifyDataSetChanged();

            int scrollIndex = 0;
            for(int i=0; i<categoryListAdapter.getItemCount(); i++){
                CategoryData item = categoryListAdapter.getItem(i);
                if(selectedCategoryID == item.category_id){
                    scrollIndex = i;
                    break;
                }
            }

            listCategory.scrollToPosition(scrollIndex);
        } else {
            textCategory.setVisibility(View.VISIBLE);
            listCategory.setVisibility(View.GONE);
            btnEditCategory.setText(R.string.main_category_select);
            String categoryTitle;
            // -1 is also passed to numOfTodo for the total title, matching the id used for the
            // total entry in strip mode.
            if(selectedCategoryID == -1){
                categoryTitle = getString(R.string.main_total) + " (" + MApp.getMAppContext().getDatabase().numOfTodo(selectedCategoryID) + ")";
            } else {
                String category_name = MApp.getMAppContext().getDatabase().getCategoryName(selectedCategoryID);
                // A missing or empty name means the remembered category is gone, so the selection
                // and its preference are reset to the total.
                if (category_name == null || category_name.length() == 0) {
                    selectedCategoryID = -1;
                    MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", selectedCategoryID);
                    categoryTitle = getString(R.string.main_total) + " (" + MApp.getMAppContext().getDatabase().numOfTodo(selectedCategoryID) + ")";
                } else {
                    categoryTitle = MApp.getMAppContext().getDatabase().getCategoryName(selectedCategoryID) + " (" + MApp.getMAppContext().getDatabase().numOfTodo(selectedCategoryID) + ")";
                }
            }

            textCategory.setText(categoryTitle);
        }
    }

    /**
     * Reloads the to-do list for one category, or for all of them with -1, applying a pending sort
     * once and saving the resulting order back to the database.
     */
    public void loadTodoData(int category_id){
        Cursor todoCursor;
        todoListAdapter.clear();
        // Read before fetching so every rewritten order in this pass is based on the same starting
        // number.
        int nextTodoOrder = MApp.getMAppContext().getDatabase().getNextTodoOrder();
        // Only sort codes 0, 1, 3 and 4 use fetchTodoSort; any other value, including -1, uses the
        // stored order from fetchTodo.
        if(sort_memo == 0) {
            todoCursor = MApp.getMAppContext().getDatabase().fetchTodoSort(category_id, sort_memo);
        } else if(sort_memo == 1) {
            todoCursor = MApp.getMAppContext().getDatabase().fetchTodoSort(category_id, sort_memo);
        } else if(sort_memo == 3) {
            todoCursor = MApp.getMAppContext().getDatabase().fetchTodoSort(category_id, sort_memo);
        } else if(sort_memo == 4) {
            todoCursor = MApp.getMAppContext().getDatabase().fetchTodoSort(category_id, sort_memo);
        } else {
            todoCursor = MApp.getMAppContext().getDatabase().fetchTodo(category_id);
        }

        int todoSize = todoCursor.getCount();

        // Columns are read by index in the order the fetch methods return them: 0 id through 11
        // order.
        for(int i=0; i<todoSize; i++){
            todoCursor.moveToNext();
            int todo_id = todoCursor.getInt(0);
            int select_category_id = todoCursor.getInt(1);
            int todo_type = todoCursor.getInt(2);
            String todo_date = todoCursor.getString(3);
            String todo_contents = todoCursor.getString(4);
            String todo_memo = todoCursor.getString(5);
            int todo_complete = todoCursor.getInt(6);
            String todo_complete_date = todoCursor.getString(7);
            int todo_state = todoCursor.getInt(8);
            String todo_create_date = todoCursor.getString(9);
            String todo_delete_date = todoCursor.getString(10);
            int todo_order = todoCursor.getInt(11);

            TodoData todoData = new TodoData();
            todoData.todo_id = todo_id;
            todoData.category_id = select_category_id;
            todoData.todo_type = todo_type;
            todoData.todo_date = todo_date;
            todoData.todo_contents = todo_contents;
            todoData.todo_memo = todo_memo;
            todoData.complete = todo_complete;
            todoData.complete_date = todo_complete_date;
            todoData.state = todo_state;
            todoData.create_date = todo_create_date;
            todoData.delete_date = todo_delete_date;

            // A pending sort request rewrites the stored order to match the sorted result
            if(sort_memo < 0){
                todoData.todo_order = todo_order;
            } else {
                // Orders count down so the first row of the result gets the highest number; for
                // example with nextTodoOrder 20 and three rows, the rows get 23, 22 and 21. Each
                // new order is written to the database at once.
                todoData.todo_order = nextTodoOrder + todoSize - i;
                MApp.getMAppContext().getDatabase().updateTodo(todo_id, -1, -1, null, null, null, -1, null, -1, todoData.todo_order);
            }

            todoListAdapter.addData(todoData);
        }

        todoCursor.close();
        // Resetting here makes the sort a one-time action: later reloads keep the rewritten orders
        // instead of sorting again.
        sort_memo = -1;
        todoListAdapter.notifyDataSetChanged();

        if(todoListAdapter.getItemCount() == 0){
            textGuide.setVisibility(View.VISIBLE);
        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    /**
     * Returns only the first row of fetchAllCategory with its to-do count, or null when there are
     * no categories; used in title mode where the strip adapter is not filled.
     */
    public CategoryData loadFirstCategory(){
        Cursor categoryCursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int categorySize = categoryCursor.getCount();
        if(categorySize > 0){
            categoryCursor.moveToNext();
            int category_id = categoryCursor.getInt(0);
            String category_name = categoryCursor.getString(1);
            int category_order = categoryCursor.getInt(2);
            int todoNumOfTodo = MApp.getMAppContext().getDatabase().numOfTodo(category_id);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;
            categoryData.num_of_todo = todoNumOfTodo;
            categoryCursor.close();

            return categoryData;
        }
        categoryCursor.close();

        return null;
    }

    /**
     * Restores only the first row returned by fetchDeletedTodo, and only if its category is in the
     * strip adapter. It returns false when nothing is deleted or the category is gone.
     */
    public boolean setRestoreLatest(){
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchDeletedTodo();
        int deleteSize = cursor.getCount();

        if(deleteSize == 0){
            cursor.close();
            return false;
        }

        cursor.moveToNext();
        int todo_id = cursor.getInt(0);
        int category_id = cursor.getInt(1);

        boolean categoryCheck = false;

        // The check looks only at the strip adapter, which loadCategoryData fills in strip mode;
        // the synthetic total with id -1 is in it as well.
        for(int i=0; i<categoryListAdapter.getItemCount(); i++){
            CategoryData data = categoryListAdapter.getItem(i);
            if(data.category_id == category_id){
                categoryCheck = true;
                break;
            }
        }

        cursor.close();

        if(categoryCheck){
            MApp.getMAppContext().getDatabase().undoTodo(todo_id, category_id);
            return true;
        } else {
          return false;
        }
    }

    /**
     * Opens the side menu with a slide-in animation; its choice is handled under REQ_POPUP_SIDE.
     */
    public void moveToMenuActivity(){
        Intent intent = new Intent(this, PopupSideMenu.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, Definition.REQ_POPUP_SIDE);
        overridePendingTransition(R.anim.side_enter, 0);
    }

    /**
     * Executor and task for the delayed open used by moveToAdd; the runnable is created once and
     * reused across calls.
     */
    ScheduledExecutorService service;
    Runnable runnable;
    /**
     * Opens the input popup 500 ms after a widget add request; a second request within that window
     * cancels the first, so only one popup opens.
     */
    public void moveToAdd() {
        // shutdownNow cancels the still-pending open from an earlier call before a new one is
        // scheduled.
        if (service != null) {
            service.shutdownNow();
            service = null;
        }

        if(runnable == null){
            runnable = new Runnable() {
                @Override
                public void run() {
                    // This runs on the executor's thread, so the start is handed to the main
                    // thread. It passes true so moveToInputActivity shows no Toast.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            moveToInputActivity(true);
                        }
                    });
                }
            };
        }

        service = new ScheduledThreadPoolExecutor(1);
        service.schedule(runnable, 500L, TimeUnit.MILLISECONDS);
        // The scheduled open still runs after shutdown(); then the executor's thread ends.
        service.shutdown();
    }

    /**
     * Opens the to-do input popup with a target category: the selected category if there is one,
     * otherwise a default category with a toast unless isNotice is true. With no category at all
     * it shows a toast and does not open.
     */
    public void moveToInputActivity(boolean isNotice){
        Intent intent = new Intent(this, PopupTodoInput.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        if(selectedCategoryID != -1){
            intent.putExtra("POPUP_TODO_CATEGORY_ID",selectedCategoryID);
        } else if(MApp.getMAppContext().getDataManager().getPrefInteger("category_type",0) == 0){
            // The strip adapter always holds the synthetic total, so a count of 1 or less means no
            // real category exists.
            if(categoryListAdapter.getItemCount() <= 1){
                if(!isNotice){
                    Toast.makeText(this, getString(R.string.main_no_category), Toast.LENGTH_SHORT).show();
                }

                return;
            }

            if(DataManager.todoData == null){
                // Position 1 of the sorted adapter is taken as the default category, skipping
                // position 0.
                CategoryData categoryData = categoryListAdapter.getItem(1);
                intent.putExtra("POPUP_TODO_CATEGORY_ID", categoryData.category_id);

                if(!isNotice){
                    Toast.makeText(this, getString(R.string.main_not_first_category), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // In title mode the strip adapter is not filled, so the default comes straight from
            // the database.
            CategoryData categoryData = loadFirstCategory();
            if(categoryData == null){
                if(!isNotice){
                    Toast.makeText(this, getString(R.string.main_no_category), Toast.LENGTH_SHORT).show();
                }

                return;
            }

            if(DataManager.todoData == null){
                intent.putExtra("POPUP_TODO_CATEGORY_ID", categoryData.category_id);

                if(!isNotice){
                    Toast.makeText(this, getString(R.string.main_not_first_category), Toast.LENGTH_SHORT).show();
                }
            }
        }

        startActivityForResult(intent, Definition.REQ_POPUP_TODO_INPUT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens a screen with the shared flags and fade-in; its result comes back to onActivityResult
     * under requestCode.
     */
    public void moveToActivityForResult(Class targetClass, int requestCode){
        Intent intent = new Intent(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToCategoryActivity(){
        Intent intent = new Intent(this, PopupSelectCategory.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // PopupHomeFlag 1 marks that the selector was opened from this screen; the chosen id
        // returns under "PopupCategoryResult".
        intent.putExtra("PopupHomeFlag", 1);
        startActivityForResult(intent, Definition.REQ_POPUP_CATEGORY_SELECT);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            switch (requestCode){
                case Definition.REQ_SELECT_CATEGORY_ACTIVITY:
                    is_refresh = true;

                    int postMenuResult = data.getIntExtra("PopupPostMenuResult", 0);
                    // Result 0 opens the add screen and 1 opens the edit screen; any other value
                    // does nothing.
                    switch(postMenuResult){
                        case 0:
                            moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_ADD_CATEGORY_ACTIVITY);
                            break;
                        case 1:
                            moveToActivityForResult(PopupCategoryEdit.class, Definition.REQ_EDIT_CATEGORY_ACTIVITY);
                            break;
                    }
                    break;
                case Definition.REQ_EDIT_CATEGORY_ACTIVITY:
                    is_refresh = true;

                    int categoryResult = data.getIntExtra("PopupCategoryEditResult", 0);
                    // Only a result of 1 means categories changed, so both lists are reloaded;
                    // other results leave the screen as it is.
                    if(categoryResult == 1){
                        loadCategoryData();
                        loadTodoData(selectedCategoryID);
                    }
                    break;
                case Definition.REQ_ADD_CATEGORY_ACTIVITY:
                    is_refresh = true;

                    int categoryAddResult = data.getIntExtra("PopupCategoryAddResult", 0);
                    if(categoryAddResult != 1){
                        break;
                    }

                    // The new category is stored in the database, added to the adapter directly
                    // and selected, so the to-do list switches to it without a full category
                    // reload.
                    String category_name = data.getStringExtra("PopupCategoryEditName");
                    int order = MApp.getMAppContext().getDatabase().getNextCategoryOrder();
                    int category_id = (int)MApp.getMAppContext().getDatabase().createCategory(category_name, order);

                    CategoryData categoryData = new CategoryData();
                    categoryData.category_id =  category_id;
                    categoryData.category_order = order;
                    categoryData.category_name = category_name;
                    categoryData.num_of_todo = 0;

                    categoryListAdapter.addData(categoryData);
                    selectedCategoryID = categoryData.category_id;
                    categoryListAdapter.selectedCategory = selectedCategoryID;
                    categoryListAdapter.notifyDataSetChanged();
                    loadTodoData(selectedCategoryID);

                    Toast.makeText(this , getResources().getString(R.string.category_add_complete), Toast.LENGTH_SHORT).show();
                    break;
                case Definition.REQ_POPUP_CATEGORY_SELECT:
                    // A null result intent is treated as choosing the total, -1; refreshData then
                    // reads the stored choice back.
                    if(data == null){
                        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                    } else {
                        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", data.getIntExtra("PopupCategoryResult", -1));
                    }
                    refreshData();
                    break;
                case Definition.REQ_POPUP_TODO_INPUT:
                    is_refresh = true;

                    // After saving a to-do or restoring one, reminders are assumed to be due
                    // again, so today's mute is cleared and the button hidden.
                    btnRemindOff.setVisibility(View.GONE);
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                    refreshData();
                    break;
                case Definition.REQ_RESTORE_ACTIVITY:
                    is_refresh = true;

                    btnRemindOff.setVisibility(View.GONE);
                    MApp.getMAppContext().getDataManager().setPrefString("remind_off_date", "");
                    refreshData();
                    break;
                case Definition.REQ_POPUP_SORT_TODO:
                    is_refresh = true;

                    // The chosen code is kept in sort_memo for the next loadTodoData; codes 0, 1,
                    // 3 and 4 show a matching toast, and refreshData then applies the sort once.
                    sort_memo = data.getIntExtra("PopupMenuResult", 0);
                    switch(sort_memo){
                        case 0:
                            Toast.makeText(MainActivity.this, getString(R.string.todo_sort_guide_1), Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            Toast.makeText(MainActivity.this, getString(R.string.todo_sort_guide_2), Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            Toast.makeText(MainActivity.this, getString(R.string.todo_sort_guide_3), Toast.LENGTH_SHORT).show();
                            break;
                        case 4:
                            Toast.makeText(MainActivity.this, getString(R.string.todo_sort_guide_4), Toast.LENGTH_SHORT).show();
                            break;
                    }

                    refreshData();
                    break;
                case Definition.REQ_POPUP_SIDE:
                    int selectType = data.getIntExtra("SideMenuResult", 0);
                    switch(selectType) {
                        // Choice 0 opens the background picker; choice 1 means settings may have
                        // changed, so every dependent view is brought up to date.
                        case 0:
                            moveToActivityForResult(BackgroundActivity.class, Definition.REQ_BACKGROUND_ACTIVITY);
                            checkAdEnable();
                            break;
                        case 1:
                            boolean good_word = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
                            if(good_word){
                                layoutGoodWord.setVisibility(View.VISIBLE);
                                lineGoodWord.setVisibility(View.VISIBLE);
                                getGoodWord();
                            } else {
                                layoutGoodWord.setVisibility(View.GONE);
                                lineGoodWord.setVisibility(View.GONE);
                            }

                            boolean view_time = MApp.getMAppContext().getDataManager().getPrefBoolean("view_time", true);
                            if(view_time){
                                layoutTopbar.setVisibility(View.VISIBLE);
                                btnMenu.setVisibility(View.GONE);
                            } else {
                                layoutTopbar.setVisibility(View.GONE);
                                btnMenu.setVisibility(View.VISIBLE);
                            }

                            // "font_changed" and "alignment_changed" are one-shot flags: each is
                            // cleared here after its change is applied.
                            boolean fontChanged = MApp.getMAppContext().getDataManager().getPrefBoolean("font_changed", false);
                            if(fontChanged){
                                MApp.getMAppContext().getDataManager().setPrefBoolean("font_changed", false);
                                MApp.getMAppContext().setNormalFontToView(textGoodWord, textLockTime, textLockDate, btnEditCategory, textGuide, btnRemindOff);
                                Toast.makeText(this, getResources().getString(R.string.side_menu_font_complete), Toast.LENGTH_LONG).show();
                            }

                            boolean alignChanged = MApp.getMAppContext().getDataManager().getPrefBoolean("alignment_changed", false);
                            if(alignChanged){
                                MApp.getMAppContext().getDataManager().setPrefBoolean("alignment_changed", false);
                                refreshData();
                            }

                            checkAdEnable();

                            break;
                    }

                    break;
                case Definition.REQ_BACKGROUND_ACTIVITY:
                    setBackgroundImg();
                    refreshData();
                    break;
                case Definition.REQ_POPUP_DELETE:
                    // Deletes only the completed to-dos in the current list, each with its own
                    // timestamp, then reloads; open to-dos stay.
                    boolean select = data.getBooleanExtra("PopupSelectResult", true);
                    if(select) {
                        for (int i = 0; i < todoListAdapter.getItemCount(); i++) {
                            TodoData todoData = todoListAdapter.getItem(i);
                            SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            Date todayDate = new Date();

                            if(todoData.complete == 1) {
                                MApp.getMAppContext().getDatabase().deleteTodo(todoData.todo_id, todoData.category_id, format.format(todayDate));
                            }
                        }
                        refreshData();
                    }
                    break;
                case Definition.REQ_POPUP_REVIEW:
                    boolean rateSelect = data.getBooleanExtra("PopupSelectResult", true);
                    if(rateSelect) {
                        // Storing 20 sets the back-press counter to a value whose remainder by 10
                        // is 0, so the in-app review prompt is not shown on the next back press.
                        MApp.getMAppContext().getDataManager().setPrefInteger("review_count_nv", 20);
                        Uri uri = Uri.parse(getString(R.string.app_url));
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(urlIntent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case Definition.REQ_POPUP_FRIEND:
                    boolean recommendSelect = data.getBooleanExtra("PopupSelectResult", true);
                    if(recommendSelect) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getMessage());

                        startActivity(Intent.createChooser(sendIntent, getString(R.string.friend_recommend_title)));
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case Definition.REQ_POPUP_UPDATE:
                    // Accepting the update notice opens the stored update link and closes this
                    // screen; the flag is reset so a later resume can show the notice again.
                    updatePopup = false;
                    Uri uri = Uri.parse(update_url);
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(urlIntent);
                    finish();
                    break;
                // The permission and guide popups return their answers under different extra
                // names; each is read with a default of false and passed to resultPermissionPopup.
                case Definition.REQ_NOTIFICATION_PERMISSION:
                    boolean guideResult = data.getBooleanExtra("PopupSelectResult", false);
                    resultPermissionPopup(requestCode, guideResult);
                    break;
                case Definition.REQ_REMIND_GUIDE:
                    boolean permissionResult = data.getBooleanExtra("PopupGuideResult", false);
                    resultPermissionPopup(requestCode, permissionResult);
                    break;
                case Definition.REQ_RETRY_PERMISSIONS:
                case Definition.REQ_RETRY_BATTERY:
                case Definition.REQ_RETRY_OVERLAY:
                    boolean retryResult = data.getBooleanExtra("PopupSelectResult", false);
                    resultPermissionPopup(requestCode, retryResult);
                    break;
            }
        }
    }

    /**
     * Share text for the recommend flow: the recommendation text followed directly by the link
     * string.
     */
    public String getMessage() {
        return getString(R.string.recommend_text) + getString(R.string.recommend_url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                int reviewCount = MApp.getMAppContext().getDataManager().getPrefInteger("review_count_nv", 0);

                reviewCount++;
                MApp.getMAppContext().getDataManager().setPrefInteger("review_count_nv", reviewCount);
                UtilManager.ELog(TAG, "ReviewCount:"+reviewCount);

                // The review is attempted on counts 7, 17, 27 and so on, and only until a review
                // flow has completed once, which sets "review_enable".
                if(reviewCount%10 == 7  && !MApp.getMAppContext().getDataManager().getPrefBoolean("review_enable", false)){
                    UtilManager.ELog(TAG, "ReviewManager:created");
                    ReviewManager manager = ReviewManagerFactory.create(this);
                    Task<ReviewInfo> request = manager.requestReviewFlow();
                    request.addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            // We can get the ReviewInfo object
                            ReviewInfo reviewInfo = task.getResult();
                            Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);
                            flow.addOnCompleteListener(tasks -> {
                                // No matter the result, we continue our app flow.
                                UtilManager.ELog(TAG, "ReviewManager:complete");
                                // The flag is set whatever the review outcome, so the review flow
                                // is launched at most once; the screen then closes like a normal
                                // back press.
                                MApp.getMAppContext().getDataManager().setPrefBoolean("review_enable", true);
                                updateWidget();
                                finish();
                            });
                        } else {
                            // If the review request fails the screen still closes normally, so the
                            // back key never leaves the user stuck.
                            UtilManager.ELog(TAG, "ReviewErr:"+task.getException().getMessage());
                            updateWidget();
                            finish();
                        }
                    });
                } else {
                    updateWidget();
                    finish();
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the push-token registration from the stored token, or from Firebase when none is
     * stored, and sends it with the server app name and the device language.
     */
    private void sendRegistrationToServer() {
        FCMRegister fcmRegister = new FCMRegister();

        String fcm_token = MApp.getMAppContext().getDataManager().getPrefString("fcm_value", "");
        // A stored token shorter than 10 characters is treated as absent, so a fresh one is asked
        // for from Firebase. Until that task has a token, nothing is sent and the flag stays, so
        // a later resume tries again.
        if(fcm_token.length() < 10){
            Task<String> tokenTask = FirebaseMessaging.getInstance().getToken();
            if(!tokenTask.isSuccessful()) return;
            fcm_token = tokenTask.getResult();
        }

        long user_id = MApp.getMAppContext().getDataManager().getPrefLong("user_id", -1L);
        String str_number = UtilManager.getInstance().createSecretKey();

        String key = MApp.getMAppContext().getDataManager().getPrefString("access_key", "") + str_number;

        fcmRegister.app_name = getString(R.string.app_name_for_server);
        fcmRegister.fcm = fcm_token;
        fcmRegister.language = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        sendFCMRegister(fcmRegister);
    }

    /**
     * A result code of 0 from the server means success and clears the pending flag; any other
     * code, HTTP error or network failure leaves it set for the next resume.
     */
    public void sendFCMRegister(FCMRegister fcmRegister) {
        gcmRegisterCall = RetrofitManager.getInstance().registerFCM(fcmRegister);
        gcmRegisterCall.enqueue(new Callback<RFCMRegister>() {
            @Override
            public void onResponse(Call<RFCMRegister> call, Response<RFCMRegister> response) {
                if (response.isSuccessful()) {
                    RFCMRegister data = response.body();
                    if (data.getResult().code == 0) {
                        gcmRegisterNext(data);
                    } else {
                        gcmRegisterErr(1, data.getResult().msg);
                    }
                } else {
                    gcmRegisterErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RFCMRegister> call, Throwable t) {
                gcmRegisterErr(0, null);
            }
        });
    }

    /**
     * Clearing "fcm_registration" stops onResume from uploading the token again.
     */
    public void gcmRegisterNext(RFCMRegister data){
        UtilManager.ELog(getClass().getName(), "[RFCMRegister] GCM 등록 완료");
        MApp.getMAppContext().getDataManager().setPrefBoolean("fcm_registration", false);
    }

    /**
     * err 0 means no usable HTTP reply and err 1 means the server replied with a non-zero result
     * code along with msg; both are only logged.
     */
    public void gcmRegisterErr(int err, String msg){
        if(err == 0){
            UtilManager.ELog(getClass().getName(), "[RFCMRegister] 네트워크 오류, 잠시 후 다시 시도해주세요.");
        } else if(err == 1){
            UtilManager.ELog(getClass().getName(), "[RFCMRegister] 응답 오류 : " + msg);
        }
    }

    /**
     * Sends this install's version and server app name; called at most once per day from onResume.
     */
    private void sendAppInfo(){
        AppInfo data = new AppInfo();

        data.app_version = UtilManager.getInstance().getAppVersionString(this);
        data.app_name = getString(R.string.app_name_for_server);

        sendAppInfo(data);
    }

    /**
     * A result code of 0 passes the reply to appInfoNext; error paths go to appInfoErr.
     */
    public void sendAppInfo(AppInfo data) {
        appInfoCall = RetrofitManager.getInstance().getAppInfo(data);
        appInfoCall.enqueue(new Callback<RAppInfo>() {
            @Override
            public void onResponse(Call<RAppInfo> call, Response<RAppInfo> response) {
                if (response.isSuccessful()) {
                    RAppInfo data = response.body();
                    if (data.getResult().code == 0) {
                        appInfoNext(data);
                    } else {
                        appInfoErr(1, data.getResult().msg);
                    }
                } else {
                    appInfoErr(0, null);
                }
            }

            @Override
            public void onFailure(Call<RAppInfo> call, Throwable t) {
                appInfoErr(0, null);
            }
        });
    }

    /**
     * A non-empty latest version from the server is stored together with its message and link, and
     * the update notice opens at once; otherwise an optional notice is shown when notice_enable is
     * 1. Later resumes compare the stored version with the installed one.
     */
    public void appInfoNext(RAppInfo data){
        if(data.getParam().getLatest_version().length() > 0){
            MApp.getMAppContext().getDataManager().setPrefString("update_version", data.getParam().getLatest_version());
            MApp.getMAppContext().getDataManager().setPrefString("update_message", data.getParam().getUpdate_msg());
            MApp.getMAppContext().getDataManager().setPrefString("update_url", data.getParam().getUpdate_url());

            update_url = data.getParam().getUpdate_url();
            moveToNoticeActivity(this, getString(R.string.update_title),
                    data.getParam().getUpdate_msg(), getString(R.string.update), false, Definition.REQ_POPUP_UPDATE);
        } else {
            if(data.getParam().getNotice_enable() == 1){
                moveToNoticeActivity(this, getString(R.string.notice), data.getParam().getNotice_msg(), getString(R.string.ok), false, 0);
            }
        }
    }

    public void appInfoErr(int err, String msg){

    }

    /**
     * The quote is requested only when the app language is Korean; in every other language the
     * quote area and its divider are hidden instead.
     */
    public void getGoodWord(){
        Configuration configuration = getApplicationContext().getResources().getConfiguration();
        Locale locale = configuration.locale;
        if(locale.getLanguage().contentEquals("ko")) {
            goodWordCall = RetrofitManager.getInstance().getGoodWord();
            goodWordCall.enqueue(new Callback<RWisesaying>() {
                @Override
                public void onResponse(Call<RWisesaying> call, Response<RWisesaying> response) {
                    if (response.isSuccessful()) {
                        RWisesaying data = response.body();
                        if (data.getResult().code == 0) {
                            goodWordNext(data);
                        } else {
                            goodWordErr(1, data.getResult().msg);
                        }
                    } else {
                        goodWordErr(0, null);
                    }
                }

                @Override
                public void onFailure(Call<RWisesaying> call, Throwable t) {
                    goodWordErr(0, null);
                }
            });
        } else {
            layoutGoodWord.setVisibility(View.GONE);
            lineGoodWord.setVisibility(View.GONE);
        }
    }

    public void goodWordErr(int err, String msg){

    }

    /**
     * Replaces the quote text with the server's saying; reached only when the result code is 0.
     */
    public void goodWordNext(RWisesaying data){
        textGoodWord.setText(data.getParam().getWisesaying());
    }

    /**
     * Turns a "#BG<n>" value into the drawable "bg_<n>", for example "#BG12" becomes "bg_12". A
     * number above Definition.BG_IMAGE_NUM falls back to bg_1. Images 1 to 10 hide the front
     * overlay and higher numbers show it.
     */
    public void setBGImage(String background, Context context){
        try {
            String bgNumber = background.replace("#BG", "");
            if(Integer.parseInt(bgNumber) > Definition.BG_IMAGE_NUM){
                bgNumber = "1";
            }

            String img_id = "bg_" + bgNumber;
            UtilManager.ELog(TAG, "BG:"+background + ", resourceName:" + img_id);

            // The drawable is looked up by name at run time, so every number up to BG_IMAGE_NUM
            // needs a matching bg_ resource.
            int resId = context.getResources().getIdentifier(img_id, "drawable", context.getPackageName());

            Glide.with(context)
                    .load(resId)
                    .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                    .into(imgLockBG);

            if(Integer.parseInt(bgNumber) <= 10){
                frontBG.setVisibility(View.GONE);
            } else {
                frontBG.setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException ignored){
            frontBG.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the background from "background_bg": values without "#BG" mean a user image file,
     * while "#BG_RANDOM" picks a built-in image again on each call. The overlay starts visible and
     * setBGImage may hide it.
     */
    public void setBackgroundImg(){
        frontBG.setVisibility(View.VISIBLE);
        String background = MApp.getMAppContext().getDataManager().getPrefString("background_bg", "#BG1");
        if(!background.contains("#BG")){
            String filePath = UtilManager.getInstance().getBGFilePath(this);
            File imgFile = new File(filePath);
            // A missing user image file resets the stored choice to the first built-in image, so
            // later calls no longer look for the file.
            if(imgFile.exists()){
                Bitmap bit = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                Glide.with(this)
                        .load(bit)
                        .apply(RequestOptions.bitmapTransform(new CenterCrop()))
                        .into(imgLockBG);
            } else {
                background = "#BG1";
                MApp.getMAppContext().getDataManager().setPrefString("background_bg", background);

                if(background.contentEquals("#BG_RANDOM")){
                    //랜덤 처리.
                    Random random = new Random();
                    int bgNumber = random.nextInt(Definition.BG_IMAGE_NUM) + 1;
                    background = "#BG" + bgNumber;
                    setBGImage(background, this);
                } else {
                    setBGImage(background, this);
                }
            }
        } else {
            if(background.contentEquals("#BG_RANDOM")){
                //랜덤 처리.
                Random random = new Random();
                // nextInt(BG_IMAGE_NUM) + 1 gives 1 to 74, the same range setBGImage accepts without falling
                // back.
                int bgNumber = random.nextInt(Definition.BG_IMAGE_NUM) + 1;
                background = "#BG" + bgNumber;
                setBGImage(background, this);
            } else {
                setBGImage(background, this);
            }
        }
    }

    @Override
    public void onStartDrag(TodoListViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }
}
