package com.pridenor.app124548.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Receives GCM messages and delivers them to {@link GCMIntentService}.
 */
public class GCMReceiver extends GCMBroadcastReceiver {

	/**
	 * Sends incoming messages to this package's own service class rather than the library's
	 * default name.
	 */
	@Override
	protected String getGCMIntentServiceClassName(Context context) {		
		return GCMIntentService.class.getName();
	}
	
	
}
