/*
 * Central store of shared constants with no methods: server base addresses, integer codes for
 * screens, requests, notifications, errors, view and font choices, string keys, and database table
 * and column names. Other classes read these static fields directly, so one value edited here
 * changes every place that uses it. Most fields are final. A few are plain mutable statics (the
 * two mode switches, the database name, one version field and the table names), and any class can
 * reassign them while the app runs.
 */
package com.pelrivik.reminder.manager;

public class Definition {
    /**
     * Starts false and is not final, so any class may switch it at run time, and every later
     * reader in the process sees the new value.
     */
    public static boolean ADMIN_MODE = false;
    public static boolean DEBUG_MODE = false;

    /**
     * Both base addresses point at the same host and differ only in scheme. Each ends with a
     * slash, so callers can append a relative path that has no leading slash.
     */
    public static final String COMMON_URL = "http://server.example/";
    public static final String SSL_URL = "https://server.example/";
    public static final String WISESAYING_URL = "http://quotes.example/";
    public static final String WISESAYING_STR = "Wisesaying_h2m_apps";

    /**
     * Destination codes run from 0 to 6 with no gaps. They are plain ints, so a new destination
     * needs a value not already listed here.
     */
    public static final int MOVE_TO_URL = 0;
    public static final int MOVE_TO_MYPAGE = 1;
    public static final int MOVE_TO_POST = 2;
    public static final int MOVE_TO_FRIEND_INVITE = 3;
    public static final int MOVE_TO_RANKING = 4;
    public static final int MOVE_TO_REWARD = 5;
    public static final int MOVE_TO_MISSION = 6;

    public static final int INTENT_FLAG = 604241920;
    public static final int INTENT_NEW_FLAG = 268730368;
    public static final int INTENT_REMIND_FLAG = 268468224;

    /**
     * Action strings begin with the app's package name, following the Android convention that
     * keeps custom broadcast actions apart from other apps' actions.
     */
    public static final String REMIND_START_ACTION = "com.pelrivik.reminder.REMIND_START";
    public static final String NOTI_RELOAD_ACTION = "com.pelrivik.reminder.NOTI_RELOAD";
    public static final String MOVE_TO_URL_VALUE = "move_to_url";

    /**
     * Android replaces a posted notification that shares an id with a new one, so each kind keeps
     * its own distinct id. That lets each kind be shown, updated or cancelled without touching the
     * others.
     */
    public static final int NOTIFICATION_FCM = 45732;
    public static final int NOTIFICATION_FOREGROUND = 45733;
    public static final int NOTIFICATION_DAILY = 45735;
    public static final int NOTIFICATION_SYSTEM = 45736;

    /**
     * Every REQ_ value in this class lies between 1000 and 5003, small enough to fit the 16 bits
     * that FragmentActivity allows for request codes. A result is matched on the number alone, so
     * a new code must not reuse any value listed here.
     */
    public static final int REQ_LOGIN_ACTIVITY = 1000;
    public static final int REQ_BACKGROUND_ACTIVITY = 1003;

    public static final int REQ_IMAGE_PICKER = 1005;
    public static final int REQ_RESTORE_DB_ACTIVITY = 1006;
    public static final int REQ_RESTORE_CONFIRM_ACTIVITY = 1007;
    public static final int REQ_BACKUP_DB_ACTIVITY = 1008;
    public static final int REQ_BACKUP_CONFIRM_ACTIVITY = 1009;

    public static final int REQ_SELECT_CATEGORY_ACTIVITY = 1010;
    public static final int REQ_ADD_CATEGORY_ACTIVITY = 1011;
    public static final int REQ_EDIT_NAME_CATEGORY_ACTIVITY = 1012;
    public static final int REQ_EDIT_CATEGORY_ACTIVITY = 1013;
    public static final int REQ_RESTORE_ACTIVITY = 1015;
    public static final int REQ_SETTING_ACTIVITY = 1016;
    public static final int REQ_SIDE_MENU = 1017;
    public static final int REQ_TAG_SIDE_MENU = 1018;
    public static final int REQ_TAG_ACTIVITY = 1019;

    public static final int REQ_EDITOR_TEXT = 1020;
    public static final int REQ_EDITOR_GIF = 1021;
    public static final int REQ_EDITOR_LINK = 1022;
    public static final int REQ_EDITOR_TAG = 1023;

    public static final int REQ_FOLLOWING_ACTIVITY = 1071;
    public static final int REQ_FOLLOWING_POST_ACTIVITY = 1072;

    /**
     * The popup codes are not in numeric order (1076 is listed first, then 1050 to 1056), so the
     * numeric range of a code does not tell you its group.
     */
    public static final int REQ_POPUP_SELECTION = 1076;
    public static final int REQ_POPUP_TODO_INPUT = 1050;
    public static final int REQ_POPUP_SIDE = 1051;
    public static final int REQ_POPUP_TEST_SELECT = 1052;
    public static final int REQ_POPUP_UPDATE = 1053;
    public static final int REQ_POPUP_REVIEW = 1054;
    public static final int REQ_POPUP_FRIEND = 1055;
    public static final int REQ_POPUP_TIME_SETTING = 1056;
    public static final int REQ_POPUP_NOTICE = 1075;

    public static final int REQ_POPUP_MENU = 1061;
    public static final int REQ_POPUP_SAVE = 1062;
    public static final int REQ_POPUP_DELETE_POST = 1063;
    public static final int REQ_POPUP_COMMENT_MENU = 1064;
    public static final int REQ_POPUP_PURCHASE_PRODUCT = 1065;
    public static final int REQ_POPUP_GIFTBOX = 1066;
    public static final int REQ_POPUP_IMAGE_SEND = 1067;
    public static final int REQ_POPUP_SELECTION_OVERLAY = 1068;

    public static final int REQ_POPUP_SETTING_ALARM = 1131;
    public static final int REQ_POPUP_SETTING_DISPLAY = 1132;
    public static final int REQ_POPUP_SETTING_OTHERS = 1133;
    public static final int REQ_REMIND_GUIDE = 1130;
    public static final int REQ_NOTIFICATION_SELECTION = 1128;
    public static final int REQ_POPUP_ALARM = 1126;
    public static final int REQ_POPUP_ALARM_TIME = 1127;

    public static final int REQ_OVERLAY_SETTINGS = 1135;
    public static final int REQ_REWARD_ADS = 1134;
    public static final int REQ_UPDATE_FROM_GAMEON = 1070;

    public static final int REQ_POPUP_DELETE = 1049;
    public static final int REQ_POPUP_CATEGORY_SELECT = 1999;
    public static final int REQ_POPUP_SORT_TODO = 1998;

    /**
     * Paired size and quality values: posts use 1024 and 80, while talk uses the smaller 600 and
     * 70.
     */
    public static final int POST_RESIZE = 1024;
    public static final int POST_QUALITY = 80;
    public static final int TALK_RESIZE = 600;
    public static final int TALK_QUALITY = 70;

    /**
     * Error codes share numbers with request codes (ERR_MISSING_PARAMETER and REQ_LOGIN_ACTIVITY
     * are both 1000). A bare int therefore only makes sense together with the kind of code it came
     * from.
     */
    public static final int ERR_SUCCESS = 0;

    public static final int ERR_MISSING_PARAMETER = 1000;
    public static final int ERR_INVALID_PARAMETER = 1001;

    public static final int ERR_FAILED = 9900;

    /**
     * The string values, not the field names, are what gets compared, so renaming a Java field is
     * harmless. Editing the string itself means code using the new text no longer finds anything
     * written under the old text.
     */
    public static final String USER_ID = "user_id";
    public static final String LOG_IN_STATE = "login_state";
    public static final String REQUEST_CODE = "requestCode";

    public static final String FCM_REGISTRATION = "fcm_registration";
    public static final String FCM_VALUE = "fcm_value";
    public static final String GUIDE_HOME = "guide_home";

    public static final String H2M_REWARD_AGREEMENT = "h2m_reward_agreement";
    public static final String NOTIFICATION_AGREED = "notification_agreed";
    public static final String NOTI_PERMISSION_AGREE = "noti_permission_agree";

    /**
     * Subject kinds are 0 and 1, and post types are 0 to 3. The two sets overlap numerically and
     * are told apart only by where the value is used.
     */
    public static final int SUBJECT_MAIN = 0;
    public static final int SUBJECT_SUB = 1;
    public static final int POST_TYPE_TEXT = 0;
    public static final int POST_TYPE_IMAGE = 1;
    public static final int POST_TYPE_LINK = 2;
    public static final int POST_TYPE_VIDEO = 3;

    public static final String REVIEW_COUNT = "review_count_nv";
    public static final String REVIEW_ENABLE = "review_enable";

    // UPDATE
    public static final String UPDATE_VERSION = "update_version";
    public static final String UPDATE_URL = "update_url";
    public static final String UPDATE_MESSAGE = "update_message";

    public static final String FIRST_GUIDE_LOCALIZATION = "first_guide_localization";
    public static final String ALIGNMENT_CHANGE = "alignment_changed";
    public static final String FONT_CHANGE = "font_changed";
    public static final String INAPP_PURCHASED = "inapp_purchased";

    // SETTINGS
    public static final String BACKGROUND = "background_bg";
    public static final String SELECTED_CATEGORY = "selected_category";
    public static final String TEXT_ALIGNMENT = "text_alignment";
    public static final String REMIND_FLAG = "remind_flag";
    public static final String TUTORIAL_INTRO = "tutorial_intro";
    public static final String OPEN_NUM = "open_num";
    public static final String SHORTCUT_ICON = "shortcut_icon";
    /**
     * The field name and its string differ ("lockscreen_1"), and the code uses only the string
     * value.
     */
    public static final String LOCKSCREEN = "lockscreen_1";
    public static final String LOCKSCREEN_FRONT = "lockscreen_front";
    public static final String VIDEO_MULTIPLE = "video_multiple";
    public static final String AD_REMOVE_TIME = "ad_remove_time";

    /**
     * The three reminder modes take the values 0, 1 and 2, with 0 meaning none.
     */
    public static final int REMIND_NONE = 0;
    public static final int REMIND_FIRSTSCREEN = 1;
    public static final int REMIND_ALARM = 2;

    /**
     * Plain counts with no array or resource behind them in this class. Nothing here checks them
     * against the number of backgrounds that actually exist.
     */
    public static final int BG_COLOR_NUM = 10;
    public static final int BG_IMAGE_NUM = 74;

    public static final int TIME_HOUR = 0;
    public static final int TIME_MIN = 1;

    public static final int LISTTYPE_KEYWORD = 0;
    public static final int LISTTYPE_SCRAP = 1;

    /**
     * The permission kinds are numbered 0 to 2, separate from the REQ_ request codes used when a
     * permission screen is opened.
     */
    public static final int PERMISSION_NOTIFICATION = 0;
    public static final int PERMISSION_DRAW_OVERLAYS = 1;
    public static final int PERMISSION_IG_BATTERY_OPTIMIZATION = 2;

    public static final int REQ_H2M_AD = 5000;
    public static final int REQ_H2M_AD_CONFIRM = 5001;
    public static final int REQ_H2M_AD_INSTALL = 5002;
    public static final int REQ_H2M_AD_AGREEMENT = 5003;

    public static final int REQ_OVERAPPS_PERMISSION = 4001;
    public static final int REQ_BATTERY_SETTING = 4002;
    public static final int REQ_MANAGE_OVERLAY_PERMISSION = 4005;
    public static final int REQ_NOTIFICATION_SETTINGS = 4004;
    public static final int REQ_BATTERY_IGNORE_SETTINGS = 4006;
    public static final int REQ_NOTIFICATION_PERMISSION = 4000;
    public static final int REQ_RETRY_PERMISSIONS = 4007;
    public static final int REQ_RETRY_BATTERY = 4008;
    public static final int REQ_RETRY_OVERLAY = 4009;

    public static final int REQ_SHOP_PURCHASE_CASH = 3010;
    public static final int REQ_SHOP_PURCHASE_PRODUCT = 3020;
    public static final int REQ_SHOP_PURCHASE_BONUS = 3030;
    public static final int REQ_SHOP_PURCHASE_RECASH = 3040;

    public static final int REQ_EMULATOR_USAGE = 2060;

    public static final String NOTIFICATION_CHANNEL = "notification_channel_new";

    /**
     * Animation flags run from 0 (no animation) to 3 and are compared as plain ints.
     */
    public static final int ANI_FLAG_NOANIM = 0;
    public static final int ANI_FLAG_FADEIN = 1;
    public static final int ANI_FLAG_SIDE_ENTER = 2;
    public static final int ANI_FLAG_SIDE_ENTER_LEFT = 3;

    /**
     * Content view types are 0 to 2.
     */
    public static final int VIEWTYPE_LINEAR = 0;
    public static final int VIEWTYPE_GRID = 1;
    public static final int VIEWTYPE_LIST = 2;

    /**
     * Ad view types are the matching content type plus 3: LINEAR 0 becomes 3, GRID 1 becomes 4,
     * LIST 2 becomes 5. Because the ranges don't overlap, an ad row and a content row can be told
     * apart when both are stored in one int.
     */
    public static final int ADTYPE_LINEAR = 3;
    public static final int ADTYPE_GRID = 4;
    public static final int ADTYPE_LIST = 5;

    public static final String PASSWORD_ENABLE = "password_enable";
    public static final String ACCESS_KEY = "access_key";
    public static final String ACCESS_DATE = "access_date";

    public static final String CATEGORY_TYPE = "category_type";
    public static final String SELECTED_FONT = "selected_font";
    public static final String COIN_POST = "coin_post";
    public static final String COIN_GET_STAR = "coin_get_star";
    public static final String COIN_FUN = "coin_fun";
    public static final String STAR_POST = "star_post";
    public static final String STAR_FUN = "star_fun";
    public static final String SETTING_GUIDE_OPEN = "setting_guide_open";
    public static final String GOOD_WORD = "good_word";
    public static final String VIEW_TIME = "view_time";
    public static final String VIEW_DIVIDER = "view_divider";
    public static final String REPEAT_SETTING = "repeat_setting";
    public static final String COMPLETE_LINE = "complete_line";

    /**
     * Font choices are numbered 0 to 7, eight in all. This class holds no table linking a number
     * to one of the path constants below.
     */
    public static final int FONT_NOTO = 0;
    public static final int FONT_MYUNGJO = 1;
    public static final int FONT_HANNA = 2;
    public static final int FONT_YEONSUNG = 3;
    public static final int FONT_JUA = 4;
    public static final int FONT_DOHYUN = 5;
    public static final int FONT_GODO = 6;
    public static final int FONT_JALNAN = 7;

    /**
     * Paths are relative and all sit under "fonts/". Noto has separate regular and bold files, and
     * only the last file uses the .ttf extension.
     */
    public static final String FONT_NOTO_REGULAR      = "fonts/NotoSans-Regular.otf";
    public static final String FONT_NOTO_BOLD         = "fonts/NotoSans-Bold.otf";
    public static final String FONT_NANUMMYUNGJO_REGULAR = "fonts/NanumMyeongjo.otf";
    public static final String FONT_HANNA_REGULAR = "fonts/hanna.otf";
    public static final String FONT_YEONSUNG_REGULAR = "fonts/yeonsung.otf";
    public static final String FONT_JUA_REGULAR = "fonts/jua.otf";
    public static final String FONT_DOHYUN_REGULAR = "fonts/dohyun.otf";
    public static final String FONT_GODO_REGULAR = "fonts/godom.otf";
    public static final String FONT_JALNAN_REGULAR = "fonts/jalnan.ttf";

    public static final String TEST_2020 = "test_2020";
    public static final String TEST_2021 = "test_2021";
    public static final String TEST_TIME = "test_time";
    public static final String TEST_NAME = "test_name";
    public static final String TEST_WHAT = "test_what";
    public static final String VIBRATION = "vibration";
    public static final String MEMO_SUMMARY = "memo_summary";
    public static final String NOTICE_ALARM_FLAG = "notice_alarm_flag";
    public static final String POPUP_SETTING = "popup_setting";
    /**
     * The popup setting modes take the values 0, 1 and 2 and are kept apart from the POPUP_SETTING
     * key string above them.
     */
    public static final int POPUP_SETTING_GET_PROCESS = 0;
    public static final int POPUP_SETTING_USER_STATS = 1;
    public static final int POPUP_SETTING_GET_PROC = 2;
    public static final String AD_ENABLE = "ad_enable_nv";
    public static final String KEY_TODO_DATE = "Todo_Date";
    public static final String DAILY_ALARM = "daily_alarm";
    public static final String DAILY_ALARM_TIME = "daily_alarm_time";
    public static final String REPEAT_DATE = "repeat_date";
    public static final String REMIND_OFF_DATE = "remind_off_date";

    // DATABASE
    public static String DB_NAME = "apps.sqlite";
    /**
     * DB_VERSION is final while DATABASE_VERSION is mutable. Both start at 1 but are independent
     * fields, so changing one does not change the other.
     */
    public static final int DB_VERSION = 1;

    public static int DATABASE_VERSION = 1;
    /**
     * Table names are mutable statics, so queries built from them follow any reassignment made at
     * run time.
     */
    public static String DATABASE_CATEGORY_TABLE = "Category";
    public static String DATABASE_TODO_TABLE = "TodoData";

    /**
     * Column name strings must match the database schema exactly. Changing one here without
     * changing the table breaks every query that uses it.
     */
    public static final String KEY_CATEGORY_ID = "Category_ID";
    public static final String KEY_CATEGORY_NAME = "Category_Name";
    public static final String KEY_CATEGORY_ORDER = "Category_Order";


    public static final String KEY_TODO_ID = "Todo_ID";
    public static final String KEY_TODO_CONTENTS = "Todo_Contents";
    public static final String KEY_TODO_MEMO = "Todo_Memo";
    public static final String KEY_CREATE_DATE = "Create_Date";
    public static final String KEY_DELETE_DATE = "Delete_Date";
    public static final String KEY_TODO_ORDER = "Todo_Order";
    public static final String KEY_TODO_TYPE = "Todo_Type";
    public static final String KEY_STATE = "State";
    public static final String KEY_COMPLETE = "Complete";
    public static final String KEY_COMPLETE_DATE = "Complete_Date";
    /**
     * The only key in this group that is a single word with no underscore.
     */
    public static final String KEY_NUM_OF_TODO = "NumOfTodo";
}
