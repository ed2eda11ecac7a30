/*
 * Decides whether this package shows the search notification, and which installed package is
 * responsible for it. The decision is shared through a JSON file on external storage. getInstance
 * first builds defaults from the widget state, resource flags and shared preferences. If the
 * notification should show, it loads the file, keeps the recorded owner while that package still
 * exists, and otherwise claims ownership and rewrites the file. Callers then use
 * shouldShowNotification.
 */
package com.pridenor.app124548.persistance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;
import com.pridenor.app124548.R;
import com.pridenor.app124548.app.GlobalData;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class SearchNotificationPrefs {

	private static final String TAG = "NotificationPrefs";

	/**
	 * A fixed path in the external storage root. Any package running this code reads and writes
	 * the same file.
	 */
	private static final File WizitempFile = new File(
			Environment.getExternalStorageDirectory(), ".wizitemp");

	private static final Gson gson = new Gson();

	/**
	 * These three fields and Version form the JSON written by save() and read back in
	 * getInstance().
	 */
	public String AppInCharge;
	public boolean Installed;
	public boolean ShouldShow = true;

	public int Version;

	private SearchNotificationPrefs() {
		GlobalData globalData = GlobalData.getInstance();
		Context context = globalData.getContext();
		Installed = globalData.isSearchWidgetInstalled();
		// At this point the notification is shown only when the widget is installed and the
		// show_widget_confirm_dialog resource is not "true".
		ShouldShow = Installed
				&& !context.getString(R.string.show_widget_confirm_dialog)
						.equals("true");
		AppInCharge = context.getPackageName();
		Version = 1;
		
		SharedPreferences prefs = context.getSharedPreferences(
				GlobalData.ActivityControllerPrefs, Context.MODE_PRIVATE);
		// A stored answer from the widget screen replaces the value derived above.
		if (prefs.contains(GlobalData.widgetAcceptedPref)) {
			ShouldShow = prefs.getBoolean(GlobalData.widgetAcceptedPref,
					false);
		}
		// If the install_notification_widget resource is not "true", the notification is off,
		// whatever the earlier steps decided.
		if (!context.getString(R.string.install_notification_widget).equals(
				"true")) {
			ShouldShow = false;
		}
	}

	public static SearchNotificationPrefs getInstance() {
		SearchNotificationPrefs instance = new SearchNotificationPrefs();
		// When ShouldShow is false, the file is neither read nor written, and the defaults are
		// returned.
		if (instance.ShouldShow) {
			Context context = GlobalData.getInstance().getContext();
			if (WizitempFile.exists()) {
				try {
					String notificationPrefsStr = FileUtils
							.readFileToString(WizitempFile);
					SearchNotificationPrefs loadedInstance = gson
							.fromJson(notificationPrefsStr,
									SearchNotificationPrefs.class);
					// Gson yields null for an empty file. In that case the defaults are kept and
					// written back to the file.
					if (loadedInstance != null) {
						instance = loadedInstance;
					} else {
						instance.save();
					}
					// Example: the file names pkg.x as AppInCharge and this package is pkg.y. This
					// check fails, so the code goes on to see whether pkg.x is still present.
					if (context.getPackageName().equals(instance.AppInCharge)) {
						Log.i(TAG,
								"WizitempFile found, I'm the AppInCharge. I take full responsibility!");
						return instance;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				ArrayList<String> others = getOtherPridenorApps(context);
				String otherAppInCharge = null;
				boolean isMissingAppInCharge = true;
				// The recorded owner counts only if it has a launcher activity and its
				// NotificationSettingsUpdateActivity is enabled. If pkg.x passes, the loaded
				// instance is returned and shouldShowNotification is false for pkg.y.
				for (String otherPrideNor : others) {
					if (otherPrideNor.equals(instance.AppInCharge)
							&& GlobalData
									.getInstance()
									.isActivityEnabled(
											instance.AppInCharge,
											instance.AppInCharge
													+ ".ui.NotificationSettingsUpdateActivity")) {
						otherAppInCharge = otherPrideNor;
						isMissingAppInCharge = false;
						break;
					}
				}
				if (isMissingAppInCharge) {
					Log.i(TAG,
							"AppInCharge not longer exists. I'm incharge. I take full responsibility!");
					instance.AppInCharge = context.getPackageName();
					instance.save();
				} else {
					Log.i(TAG,
							"AppInCharge is " + otherAppInCharge
									+ ". No one should blame me when the shit hit the fan!");
				}
			} else {
				instance.save();
				Log.i(TAG,
						"WizitempFile doesn't exist. I'm incharge. I take full responsibility!");
			}
		}

		return instance;
	}

	/**
	 * Lists the packages of launcher activities, leaving out entries equal to the lowercased name
	 * of this package. A package with several launcher activities appears more than once.
	 */
	private static ArrayList<String> getOtherPridenorApps(Context context) {
		ArrayList<String> res = new ArrayList<String>();
		String packageName;
		String resolvePackageName;
		for (ResolveInfo ri : pkgAppsList(context)) {
			if (ri.activityInfo.packageName != null) {
				resolvePackageName = ri.activityInfo.packageName;
				packageName = context.getPackageName().toLowerCase();
				if (!resolvePackageName.equals(packageName)) {
					res.add(resolvePackageName);
				}
			}
		}
		return res;
	}

	private static List<ResolveInfo> pkgAppsList(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		return context.getPackageManager().queryIntentActivities(mainIntent, 0);
	}

	/**
	 * Compares this package's name with the recorded owner.
	 */
	public boolean isInChargeForNotifications() {
		return GlobalData.getInstance().getContext().getPackageName()
				.equals(AppInCharge);
	}
	
	public boolean shouldShowNotification() {
		return isInChargeForNotifications() && ShouldShow;
	}

	/**
	 * Overwrites the shared file with this instance's JSON. Errors are printed and swallowed, so a
	 * failed write leaves the earlier file content in place.
	 */
	public void save() {
		FileWriter filewriter = null;
		try {
			String notificationPrefsStr = gson.toJson(this);
			filewriter = new FileWriter(WizitempFile, false);
			filewriter.write(notificationPrefsStr);
			filewriter.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (filewriter != null) filewriter.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
