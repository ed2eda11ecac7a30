/*
 * Posts the ongoing search notification, whose custom layout opens the search address when tapped.
 * MainActivity and NotificationSettingsUpdateActivity reach it through the lazily created
 * singleton. Each call first asks SearchNotificationPrefs, then posts under
 * GlobalData.SearchNotificationID, so a repeated call replaces the notification rather than adding
 * another.
 */
package com.pridenor.app124548.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pridenor.app124548.R;
import com.pridenor.app124548.app.GlobalData;
import com.pridenor.app124548.persistance.SearchNotificationPrefs;

/**
 * Builds the ongoing search notification.
 */
public class ShortcutsCreator {

	private static ShortcutsCreator mInstance;

	protected ShortcutsCreator() {
	}

	/**
	 * Lazily created and unsynchronized, as ErrorID is.
	 */
	public static ShortcutsCreator getInstance() {
		if (mInstance == null) {
			mInstance = new ShortcutsCreator();
		}
		return mInstance;
	}

	/**
	 * Posts the notification only when SearchNotificationPrefs says this app shows it; a tap opens
	 * the search address.
	 */
	public void generateSearchNotification(Context context) {
		if (!SearchNotificationPrefs.getInstance().shouldShowNotification()) {
			return;
		}

		Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(context.getString(R.string.notification_widget_shortcut_search_url)));
		// setOngoing keeps the user from swiping it away, and setContent swaps the standard title
		// and text for the notification_layout views.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_notify_search)
				.setContent(new RemoteViews(context.getPackageName(), R.layout.notification_layout))
				.setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, searchIntent, 0))
				.build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(GlobalData.SearchNotificationID, notification);
	}
}
