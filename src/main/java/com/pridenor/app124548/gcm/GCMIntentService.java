/*
 * Stores or clears the push registration in the ActivityControllerPrefs preferences and turns each
 * incoming push message into a notification. GCMBaseIntentService calls one of these callbacks for
 * each intent it receives. onRegistered and onUnregistered both write the same two keys, so the
 * stored id and isRegisteredPref change together.
 */
package com.pridenor.app124548.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pridenor.app124548.R;
import com.pridenor.app124548.app.GlobalData;
import com.pridenor.app124548.ui.MainActivity;

/**
 * Handles what GCMReceiver hands on: keeps the registration id and shows each message as a new-post
 * notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";

	@Override
	protected void onRegistered(Context context, String registrationId) {
		// commit writes synchronously, so the id and the flag are both saved before the callback
		// returns and a reader right after sees them.
		getPrefs(context).edit()
				.putString(GlobalData.C2DM_REGISTRATION_ID_PREF, registrationId)
				.putBoolean(GlobalData.isRegisteredPref, true)
				.commit();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		getPrefs(context).edit()
				.remove(GlobalData.C2DM_REGISTRATION_ID_PREF)
				.putBoolean(GlobalData.isRegisteredPref, false)
				.commit();
	}

	/**
	 * A tap on the notification opens the launcher.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
		// Request code 0 with flags 0 means an existing PendingIntent for the same MainActivity
		// intent is reused as it is.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class), 0);
		// The title is always the app name; the body is whatever the sender put in the "message"
		// extra.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.push_notification_icon_24x24)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(intent.getStringExtra("message"))
				.setContentIntent(contentIntent)
				.build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id means a newer message replaces the post notification still showing instead of
		// adding a second one.
		notificationManager.notify(GlobalData.NewPostNotificationID, notification);
	}

	/**
	 * The stored registration is left as it was.
	 */
	@Override
	protected void onError(Context context, String errorId) {
		// Only logged; nothing is retried here.
		Log.e(TAG, "GCM error: " + errorId);
	}

	/**
	 * Both registration callbacks go through this helper, so they always read and write the same
	 * private preferences file.
	 */
	private SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(GlobalData.ActivityControllerPrefs, Context.MODE_PRIVATE);
	}
}
