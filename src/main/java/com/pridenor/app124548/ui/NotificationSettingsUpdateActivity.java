package com.pridenor.app124548.ui;

import android.os.Bundle;

import com.pridenor.app124548.utils.ShortcutsCreator;

/**
 * Rebuilds the search notification and finishes. Sibling apps look for this activity, enabled, to
 * tell that this app is still in charge of the notification.
 */
public class NotificationSettingsUpdateActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShortcutsCreator.getInstance().generateSearchNotification(this);
		// It finishes inside onCreate, so nothing is shown.
		finish();
	}
}
