/*
 * Checks how SearchNotificationPrefs decides at boot whether this app posts the search
 * notification, using the JSON file it keeps to record which package is in charge. Each test
 * starts with that file deleted and may write a chosen owner into it. It then broadcasts
 * BOOT_COMPLETED and reads back both the posted notification and the owner recorded in the file.
 * The cases are a fresh start, an installed sibling owner, an owner that is not installed, an
 * empty file and a declined widget.
 */
package com.pridenor.app124548.persistance;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import com.google.gson.Gson;
import com.pridenor.app124548.AppTestCase;
import com.pridenor.app124548.R;
import com.pridenor.app124548.app.GlobalData;

public class SearchNotificationPrefsTest extends AppTestCase {

	private static final String SIBLING = "com.pridenor.sibling";

	private Context mContext;
	private File mWizitempFile;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		// Made when the class was first loaded, maybe in another test's storage folder.
		Field field = SearchNotificationPrefs.class.getDeclaredField("WizitempFile");
		field.setAccessible(true);
		mWizitempFile = (File) field.get(null);
		// Reading the static path keeps the test on the exact file the class uses. The folder is
		// created in case it is missing, and the file is deleted so each test starts with no owner
		// on record.
		mWizitempFile.getParentFile().mkdirs();
		mWizitempFile.delete();
	}

	/** Sends BOOT_COMPLETED and returns the search notification posted, or null. */
	private Notification boot() {
		// Idling runs the boot receiver. The notification is looked up by its fixed id, so null
		// means nothing was posted.
		mContext.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(GlobalData.SearchNotificationID);
	}

	private String appInCharge() throws Exception {
		// Parsed with Gson into SearchNotificationPrefs itself, and only AppInCharge is read.
		return new Gson().fromJson(FileUtils.readFileToString(mWizitempFile),
				SearchNotificationPrefs.class).AppInCharge;
	}

	private void writeAppInCharge(String pkg) throws Exception {
		// Writes the same JSON shape that appInCharge reads, with the owner package and Version 1.
		FileUtils.writeStringToFile(mWizitempFile, "{\"AppInCharge\":\"" + pkg + "\",\"Version\":1}");
	}

	@Test
	public void bootPostsSearchNotificationAndTakesCharge() throws Exception {
		Notification notification = boot();

		assertNotNull(notification);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals(mContext.getString(R.string.notification_widget_shortcut_search_url),
				tap.getData().toString());
		assertEquals(mContext.getPackageName(), appInCharge());
	}

	@Test
	public void installedSiblingInChargeKeepsNotification() throws Exception {
		// Makes the sibling look installed: a launcher activity that resolves MAIN/LAUNCHER, plus
		// the NotificationSettingsUpdateActivity that siblings look for.
		ShadowPackageManager pm = shadowOf(mContext.getPackageManager());
		ComponentName launcher = new ComponentName(SIBLING, SIBLING + ".ui.MainActivity");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
		pm.addActivityIfNotPresent(new ComponentName(SIBLING, SIBLING + ".ui.NotificationSettingsUpdateActivity"));
		writeAppInCharge(SIBLING);

		// With a live owner, this app posts nothing and leaves the file naming the sibling.
		assertNull(boot());
		assertEquals(SIBLING, appInCharge());
	}

	@Test
	public void ownerNotInstalledIsTakenOver() throws Exception {
		// The package manager knows no such package, so the owner counts as gone and this app
		// takes over.
		writeAppInCharge("com.pridenor.uninstalled");

		assertNotNull(boot());
		assertEquals(mContext.getPackageName(), appInCharge());
	}

	@Test
	public void emptyFileGetsThisAppsDefaults() throws Exception {
		// An empty file falls back to defaults that name this app, and the file is rewritten with
		// it.
		FileUtils.writeStringToFile(mWizitempFile, "");

		assertNotNull(boot());
		assertEquals(mContext.getPackageName(), appInCharge());
	}

	@Test
	public void widgetDeclinedPostsNothing() {
		// widgetAcceptedPref set to false suppresses the notification even though no owner is on
		// record.
		mContext.getSharedPreferences(GlobalData.ActivityControllerPrefs, 0).edit()
				.putBoolean(GlobalData.widgetAcceptedPref, false).commit();

		assertNull(boot());
	}
}
