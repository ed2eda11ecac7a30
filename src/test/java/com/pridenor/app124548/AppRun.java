package com.pridenor.app124548;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pridenor.app124548.ui.AppTest;

/**
 * Starts the app in Robolectric, its host here: Robolectric creates the Application from the
 * manifest, the launcher activity is started, and what a user would see is printed.
 * Run with: mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// The runner has already built this from the manifest's application class and run its
		// onCreate.
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());

		Activity activity = AppTest.startLauncher();
		System.out.println("Activity shown: " + activity.getClass().getName());

		WebView webView = (WebView) activity.findViewById(R.id.webView1);
		// The shadow records loadUrl; nothing is fetched.
		System.out.println("WebView loads: " + shadowOf(webView).getLastLoadedUrl());

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Whatever is posted by now, such as the search notification that MainActivity.onCreate
		// posts while this app is in charge.
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification notification = posted.getNotification();
			Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
			// The search notification uses a custom layout and sets no text, so its text prints
			// null.
			System.out.println("Notification " + posted.getId()
					+ ": text=" + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
					+ ", ongoing=" + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0)
					+ ", tap opens " + tap.getAction() + " " + tap.getData());
		}
	}
}
