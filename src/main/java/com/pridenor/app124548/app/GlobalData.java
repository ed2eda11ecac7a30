/*
 * Process-wide holder of the application Context and of shared constants: preference file and key
 * names, notification IDs and retry settings. App.onCreate creates the single instance through
 * getInstance(Context), and after that other classes use the no-argument getInstance(). The
 * instance methods ask the PackageManager whether a given activity or receiver is enabled, and
 * isSearchWidgetInstalled builds on the receiver check.
 */
package com.pridenor.app124548.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.pridenor.app124548.ui.MyWidgetProvider;

import java.util.Random;

public class GlobalData {

	public static final boolean IS_SEARCH_WIDGET_INSTALLED = false;
	// Register that user just installed the app with selected
	// HomePage.
	public static final String justInstalledPref = "justInstalledWithHomepage";
	// User responded to the Search Widget install screen.
	public static final String widgetAcceptedPref = "widgetAccepted";
	// Name of the shared preferences file
	public static final String ActivityControllerPrefs = "ActivityControllerPrefs";
	public static final String isRegisteredPref = "isRegistered";

	public static final String C2DM_REGISTRATION_ID_PREF = "C2DMRegID";

	public static final int SearchNotificationID = 1;
	public static final int NewPostNotificationID = 2;

	/**
	 * Stays null until getInstance(Context) runs. The Context stored on that first call is kept
	 * for the whole process.
	 */
	private static GlobalData mInstance = null;

	public static final int MAX_ATTEMPTS = 5;
	public static final int BACKOFF_MILLI_SECONDS = 2000;
	public static final Random random = new Random();

	private Context mContext;

	/**
	 * Returns null if getInstance(Context) has not yet been called.
	 */
	public static GlobalData getInstance() {
		return mInstance;
	}

	/**
	 * Only the first call stores its context. Later calls ignore their argument and return the
	 * existing instance.
	 */
	public static GlobalData getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GlobalData();
			mInstance.mContext = context;
		}
		return mInstance;
	}
	
	public Context getContext() {
		return mContext;
	}

	/**
	 * Returns the enabled flag that PackageManager reports for the activity. It returns false when
	 * the component is not found, and only prints the exception.
	 */
	public boolean isActivityEnabled(String pkg, String cls) {
		boolean res = false;

		try {
			ActivityInfo ai;
			ai = mContext.getPackageManager().getActivityInfo(new ComponentName(pkg, cls),
					PackageManager.GET_META_DATA);
			res = ai.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Same as isActivityEnabled, but looks up a broadcast receiver instead of an activity.
	 */
	public boolean isReceiverEnabled(String pkg, String cls) {
		boolean res = false;

		try {
			ActivityInfo ri;
			ri = mContext.getPackageManager().getReceiverInfo(new ComponentName(pkg, cls),
					PackageManager.GET_META_DATA);
			res = ri.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return res;
	}

    /**
     * True when the compile-time constant is set, or when this package's MyWidgetProvider receiver
     * reports enabled.
     */
    public boolean isSearchWidgetInstalled() {
		String className = MyWidgetProvider.class.getName();
		return (IS_SEARCH_WIDGET_INSTALLED || isReceiverEnabled(mContext.getPackageName(), className));
	}
    
}
