/*
 * Base for the app's activities: each one shows over the lock screen when the "lockscreen_front"
 * preference is set, stays in portrait and gets a black navigation bar. Helpers start other
 * screens or the two popup screens with fixed flags, extras and a fade-in. Others start or stop
 * ReminderService only while notifications are allowed, and check the notification, overlay and
 * battery optimization permissions. It also decides whether the banner is enabled from a
 * preference plus a 24-hour removal window, and builds an adaptive banner AdView.
 */
package com.pelrivik.reminder.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.pelrivik.reminder.MApp;
import com.pelrivik.reminder.R;
import com.pelrivik.reminder.manager.Definition;
import com.pelrivik.reminder.manager.UtilManager;
import com.pelrivik.reminder.service.ReminderService;
import com.pelrivik.reminder.view.popup.PopupNotice;
import com.pelrivik.reminder.view.popup.PopupSelection;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;

public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isLockScreenFront = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
		if (isLockScreenFront)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}
		
		// This goes through the override below, so on API 26 the portrait request is skipped.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().setNavigationBarColor(UtilManager.getColor(this,R.color.color_black));
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		try {
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
				// do nothing
			} else {
				super.setRequestedOrientation(requestedOrientation);
			}
		} catch (IllegalStateException e) {
			// do nothing
		}
	}

	public void moveToActivity(Context ctx, Class<?> cls) {
		Intent i = new Intent(ctx, cls);
		// CLEAR_TOP with SINGLE_TOP reuses an instance of the target already in the task and drops
		// the activities above it, instead of stacking a new copy.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(i);
	}
	
	public void moveToActivityForResult(Context ctx, Class<?> cls, int requestID) {
		Intent i = new Intent(ctx, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(i, requestID);
		// Called right after starting, so the new screen fades in with no exit animation for this
		// one.
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToActivityForResult(Intent i, int requestID){
		startActivityForResult(i, requestID);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToNoticeActivity(Context ctx, String title, String message, String closeBtnText, boolean isCancelable, int requestID) {
		Intent i = new Intent(ctx, PopupNotice.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		i.putExtra("PopupTitle", title);
		i.putExtra("PopupMessage", message);
		i.putExtra("PopupCloseButton", closeBtnText);
		// The cancelable flag is sent under the key "PopupSize".
		i.putExtra("PopupSize", isCancelable);

		startActivityForResult(i, requestID);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	public void moveToPopupActivity(Context ctx, String title, String message, String firstBtnText, String secondBtnText, int requestID) {
		Intent i = new Intent(ctx, PopupSelection.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		i.putExtra("PopupTitle", title);
		i.putExtra("PopupMessage", message);
		i.putExtra("PopupFirstButton", firstBtnText);
		i.putExtra("PopupSecondButton", secondBtnText);

		startActivityForResult(i, requestID);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	/**
	 * Same as moveToActivityForResult but with the default transition.
	 */
	public void moveToPopupForResult(Context ctx, Class<?> cls, int requestID) {
		Intent i = new Intent(ctx, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivityForResult(i, requestID);
	}
	
	public void serviceStart() {
		// Skipped when notifications are not allowed; an IllegalStateException from startService
		// is printed, not rethrown.
		if(checkNotiPermission()) {
			try {
				startService(new Intent(this, ReminderService.class));
			}catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void serviceStop() {
		if(checkNotiPermission()) {
			stopService(new Intent(this, ReminderService.class));
		}
	}
	
	public boolean checkPermission(int type) {
		
		boolean result = false;
		
		// Unknown types return false.
		switch(type) {
		case Definition.PERMISSION_NOTIFICATION:
			result = checkNotiPermission();
			break;
		case Definition.PERMISSION_DRAW_OVERLAYS:
			result = Settings.canDrawOverlays(this);
			break;
		case Definition.PERMISSION_IG_BATTERY_OPTIMIZATION:
			result = checkIgnoreBatteryOptimization();
			break;
		}
		
		return result;
	}
	
	public boolean checkIgnoreBatteryOptimization() {
		PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		return powerManager.isIgnoringBatteryOptimizations(this.getPackageName());
	}

	public boolean checkNotiPermission(){
		boolean result = false;

		// POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions count as
		// granted.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			int resultPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS);

			if (resultPermission == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		else{
			result = true;
		}

		return result;
	}

	public boolean checkBannerEnable() {
		// Starts from "ad_enable_nv", false by default, and forces false while the removal is
		// under 24 hours old. Removed 5 hours ago gives 24-5=19 remaining, so false; removed 30
		// hours ago gives -6, so the preference decides. An empty "ad_remove_time" leaves the
		// remainder at 0.
		boolean result = MApp.getMAppContext().getDataManager().getPrefBoolean("ad_enable_nv", false);

		// banner stays hidden for 24 hours after the stored ad removal time
		int diffHours = 0;
		String adRemoveTime = MApp.getMAppContext().getDataManager().getPrefString("ad_remove_time", "");
		if (adRemoveTime.length() > 0) {
			diffHours = 24 - UtilManager.getDiffHour(UtilManager.stringToDate(adRemoveTime), new Date());
		}

		UtilManager.ELog("TAG", "remainTime : " + diffHours);
		if (diffHours > 0) {
			result = false;
		}

		return result;
	}
	
	/**
	 * Gets the correct {@link AdSize} based on the device screen width.
	 *
	 * @return AdSize object that corresponds to the device's screen width.
	 */
	private AdSize getAdSize() {
	    // Determine the screen width (less decorations) to use for the ad width.
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);

	    float widthPixels = outMetrics.widthPixels;
	    float density = outMetrics.density;
	    // Width in density-independent pixels; for example, 1080 px at density 2.625 gives 411 dp.
	    int adWidth = (int) (widthPixels / density);
	    
	    // Get adaptive ad size and return for setting on the ad view.
	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}
	
	/**
	 * Returns the view with its size and unit id set but no ad requested; DEBUG_MODE swaps in the
	 * test unit id.
	 */
	public AdView getAdView(Context ctx) {
		AdView adView = new AdView(ctx);
		
		// Set the adSize (AdSize) and adUnitId (String) on the AdView.
	    adView.setAdSize(getAdSize());
	    
	    String admobId = getString(R.string.admob_banner);
	    if(Definition.DEBUG_MODE) {
	    	admobId = getString(R.string.admob_test_banner);
	    }

		UtilManager.ELog("TAG","Admob BANNER AD_ID:"+ admobId);
	    adView.setAdUnitId(admobId);
	    
	    return adView;
	}
}
