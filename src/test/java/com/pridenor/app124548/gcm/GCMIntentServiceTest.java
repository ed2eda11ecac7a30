/*
 * Drives GCMIntentService end to end under Robolectric. Each test broadcasts an intent shaped like
 * the push service's, lets the app's receiver start the service, then runs the service's handler
 * on the test thread and checks the effects. One test walks through registration, a failed
 * registration and unregistration against the shared preferences. The other checks the
 * notification posted for a message and where a tap on it leads.
 */
package com.pridenor.app124548.gcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pridenor.app124548.AppTestCase;
import com.pridenor.app124548.app.GlobalData;
import com.pridenor.app124548.ui.MainActivity;

public class GCMIntentServiceTest extends AppTestCase {

	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private final Context mContext = RuntimeEnvironment.getApplication();

	/** Broadcasts what the push service would send, and runs the service that the receiver starts. */
	private void push(Intent intent) {
		mContext.sendBroadcast(intent.addCategory(mContext.getPackageName()));
		// Idling the main looper delivers the broadcast to the receiver, which asks to start the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the start request, so the test takes the intent from there and
		// checks it names this service.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the intent service's handler synchronously, so the callbacks have
		// finished when push returns.
		Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(GlobalData.ActivityControllerPrefs, 0);
	}

	@Test
	public void registrationIsStoredAndCleared() {
		push(new Intent(REGISTRATION).putExtra("registration_id", "reg-1"));
		assertEquals("reg-1", prefs().getString(GlobalData.C2DM_REGISTRATION_ID_PREF, null));
		assertTrue(prefs().getBoolean(GlobalData.isRegisteredPref, false));

		// An error reply goes to onError, which leaves the id from the first push in place.
		push(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertEquals("reg-1", prefs().getString(GlobalData.C2DM_REGISTRATION_ID_PREF, null));

		// After this push the id key is gone, and the flag reads false even though the lookup's
		// default is true.
		push(new Intent(REGISTRATION).putExtra("unregistered", mContext.getPackageName()));
		assertFalse(prefs().contains(GlobalData.C2DM_REGISTRATION_ID_PREF));
		assertFalse(prefs().getBoolean(GlobalData.isRegisteredPref, true));
	}

	@Test
	public void messageIsShownAsNewPost() {
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "A new post"));

		NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(GlobalData.NewPostNotificationID);
		assertEquals("A new post", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// getSavedIntent returns the intent wrapped in the PendingIntent, so the tap target is
		// checked without firing it.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
	}
}
