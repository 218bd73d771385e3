package com.pelrivik.reminder.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pelrivik.reminder.BuildConfig;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, colour, date and path helpers. The static helpers need no instance; the rest are reached
 * through getInstance().
 */
public class UtilManager {

    /**
     * Stored time stamps use this pattern. Locale.US keeps the digits the same whatever the device
     * language, so a stamp written under one locale still parses under another.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final String BG_FOLDER = "background";
    private static final String BG_FILE = "bg_user.png";

    private static UtilManager m_instance = null;

    private UtilManager() {
    }

    public static UtilManager getInstance() {
        // Lazy and unsynchronized, like DataManager.
        if (m_instance == null)
            m_instance = new UtilManager();
        return m_instance;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Log
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * Both logs follow Definition.DEBUG_MODE, which MApp sets from the manifest's debuggable flag,
     * so a release build writes nothing.
     */
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    public static void DLog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Resource
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Date
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String dateToString(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Reads a stamp written by dateToString. An unreadable stamp gives the epoch, so it counts as
     * long past rather than as now.
     */
    public static Date stringToDate(String date) {
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(0);
        }
    }

    /**
     * Whole hours from fromDate to toDate, cut toward zero: 10 hours 59 minutes gives 10.
     */
    public static int getDiffHour(Date fromDate, Date toDate) {
        return (int) ((toDate.getTime() - fromDate.getTime()) / (60 * 60 * 1000L));
    }

    /**
     * Milliseconds from fromDate to toDate, negative when toDate is earlier.
     */
    public static long getDiffDate(Date fromDate, Date toDate) {
        return toDate.getTime() - fromDate.getTime();
    }

    /**
     * Days in a getDiffDate result. Rounding keeps a day that is 23 or 25 hours long across a
     * daylight saving change counted as one day.
     */
    public static int getDiffDay(long diffMillis) {
        return (int) Math.round(diffMillis / (24 * 60 * 60 * 1000.0));
    }

    public static int getYear(Date date) {
        return getField(date, Calendar.YEAR);
    }

    /**
     * 1 to 12, not Calendar's 0-based month.
     */
    public static int getMonth(Date date) {
        return getField(date, Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        return getField(date, Calendar.DAY_OF_MONTH);
    }

    /**
     * 0 to 23.
     */
    public static int getHour(Date date) {
        return getField(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMin(Date date) {
        return getField(date, Calendar.MINUTE);
    }

    private static int getField(Date date, int field) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(field);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // App
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * The installed versionName, or the build's own version when the package manager has none.
     */
    public String getAppVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return BuildConfig.VERSION_NAME;
    }

    /**
     * Dotted versions compared part by part, as numbers where both parts are digits, so "1.10.0"
     * is newer than "1.9.0". A missing part counts as 0.
     */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c = x.matches("\\d+") && y.matches("\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * Folder for the user's own background, inside the app's files folder. The files folder
     * already exists, so a single mkdir creates this one.
     */
    public String getBGFolderPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/" + BG_FOLDER;
    }

    /**
     * The one background file: BackgroundActivity writes it as PNG and MainActivity shows it.
     */
    public String getBGFilePath(Context context) {
        return getBGFolderPath(context) + "/" + BG_FILE;
    }

    /**
     * Six random digits, for example "048213".
     */
    public String createSecretKey() {
        return String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
    }
}
