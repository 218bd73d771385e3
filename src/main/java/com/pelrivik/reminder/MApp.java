/*
 * Application singleton that sets up process-wide state when the app starts: it records whether
 * the build is debuggable, loads the chosen typefaces from assets, creates the notification
 * channels and starts the Mobile Ads SDK. Other classes reach it through getMAppContext() and use
 * it as the shared owner of the lazily opened database handle and of the DataManager, whose
 * context it fills in on first use. Custom fonts and their line spacing apply only when the device
 * language is English or Korean; for any other language the font methods return without touching
 * views.
 */
package com.pelrivik.reminder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDexApplication;

import com.pelrivik.reminder.alarm.NotificationHelper;
import com.pelrivik.reminder.manager.DBManager;
import com.pelrivik.reminder.manager.DataManager;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class MApp extends MultiDexApplication {
	public final static String TAG = "MApp";

	/**
	 * Opened lazily by getDatabase() and cleared by closeDatabase(), so a later getDatabase() call
	 * opens a new handle.
	 */
	DBManager mDatabase;

	/**
	 * Set in onCreate and cleared in onTerminate; volatile so a thread reading it through
	 * getMAppContext() sees the value written on the main thread.
	 */
	private static volatile MApp instance = null;

	/**
	 * Both typefaces stay null until setBaseFont() gets past its locale check, and the font
	 * setters skip views under that same check.
	 */
	private Typeface regularType;
	private Typeface boldType;
	/**
	 * Remembers which font constant was loaded so setNormalFontToView can pick the line spacing;
	 * stays FONT_NOTO until setBaseFont runs past its locale check.
	 */
	int currentFont = Definition.FONT_NOTO;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getMAppContext() works for any code reached by the start-up steps
		// below.
		instance = this;
		// Copies the manifest's debuggable flag into a static that other code reads.
		Definition.DEBUG_MODE = isDebuggable(this);

		setBaseFont();
		// Channels are created only when notification permission is already granted; on Android 13
		// and later, launching without it leaves them uncreated until this method runs again.
		createNotiChannels();

		// The listener only logs, and nothing here waits for ad initialisation to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                UtilManager.ELog(TAG, "MobileAds.initialize Completed");
            }
        });
	}

	public boolean checkNotiPermission() {
		// Before Android 13 (TIRAMISU) posting notifications needs no runtime permission, so it
		// counts as granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		}
		return ActivityCompat.checkSelfPermission(MApp.this, android.Manifest.permission.POST_NOTIFICATIONS)
				== PackageManager.PERMISSION_GRANTED;
	}

	public void createNotiChannels() {
		if (checkNotiPermission() == false) return;
		NotificationHelper.getInstance(MApp.this).createNotiChannel(Definition.NOTIFICATION_FCM);	//fcm
		NotificationHelper.getInstance(MApp.this).createNotiChannel(Definition.NOTIFICATION_FOREGROUND);	//foreground
		NotificationHelper.getInstance(MApp.this).createNotiChannel(Definition.NOTIFICATION_DAILY);	//daily
	}

	public void setBaseFont() {
		if (checkLocaleForFont() == false) return;

		// Reads the saved font choice, defaulting to Noto; an unknown value falls to the final
		// else and loads the Noto pair, while currentFont still records the unknown value, which
		// gives it 1.3 line spacing.
		int selected_font = getDataManager().getPrefInteger("selected_font", Definition.FONT_NOTO);
		if(selected_font == Definition.FONT_NOTO) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Regular.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Bold.otf");
		} else if(selected_font == Definition.FONT_MYUNGJO) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/NanumMyeongjo.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/NanumMyeongjo.otf");
		} else if(selected_font == Definition.FONT_HANNA) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/hanna.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/hanna.otf");
		} else if(selected_font == Definition.FONT_YEONSUNG) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/yeonsung.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/yeonsung.otf");
		} else if(selected_font == Definition.FONT_JUA) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/jua.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/jua.otf");
		} else if(selected_font == Definition.FONT_DOHYUN) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/dohyun.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/dohyun.otf");
		} else if(selected_font == Definition.FONT_GODO) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/godom.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/godom.otf");
		} else if(selected_font == Definition.FONT_JALNAN) {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/jalnan.ttf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/jalnan.ttf");
		} else {
			regularType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Regular.otf");
			boldType = Typeface.createFromAsset(getAssets(),"fonts/NotoSans-Bold.otf");
		}

		currentFont = selected_font;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		instance = null;
	}

	public boolean checkLocaleForFont() {
		// Only the language code of the current configuration's locale is compared, so en-US and
		// ko-KR both pass.
		Locale locale = this.getApplicationContext().getResources().getConfiguration().locale;
		return locale.getLanguage().contentEquals("en") || locale.getLanguage().contentEquals("ko");
	}

	public DBManager getDatabase() {
		// Opens the handle once and reuses it on later calls.
		if (mDatabase == null) {
			mDatabase = DBManager.getInstance(MApp.this);
			mDatabase.open();
		}
		return mDatabase;
	}

	public void closeDatabase() {
		// Does nothing when no handle is open; nulling the field after closing lets getDatabase
		// reopen on next use.
		if(mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public DataManager getDataManager() {
        // Hands this application to the DataManager singleton only when it has no context yet, so
        // an existing context is kept.
        if(DataManager.getInstance().getContext() == null) {
            DataManager.getInstance().setContext(MApp.this);
        }
        return DataManager.getInstance();
    }

	public void setNormalFontToView(TextView... params) {
		if (checkLocaleForFont() == false) return;

		for (TextView tv : params) {
			tv.setTypeface(regularType);
			// Noto gets 1.1 times line spacing and any other font 1.3; a 20px line becomes 22px
			// with Noto and 26px otherwise.
			if(currentFont == Definition.FONT_NOTO) {
				tv.setLineSpacing(0, 1.1f);
			} else {
				tv.setLineSpacing(0, 1.3f);
			}
		}
	}

	public void setBoldFontToView(TextView... params) {
		if (checkLocaleForFont() == false) return;

		for (TextView tv : params) {
			tv.setTypeface(boldType);
		}
	}

	/**
	 * Throws instead of returning null when onCreate has not run yet or onTerminate has cleared
	 * the instance.
	 */
	public static MApp getMAppContext() {
		if (instance == null) {
			throw new IllegalStateException("this application does not inherit MultiDexApplication");
		}
		return instance;
	}

	private boolean isDebuggable(Context ctx) {
		// If the package lookup fails, the exception is swallowed and false is returned.
		boolean debuggable = false;

		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
			// Masks the FLAG_DEBUGGABLE bit out of the application flags; any non-zero result
			// means the manifest marks the app debuggable.
			debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
		}

		return debuggable;
	}
}
