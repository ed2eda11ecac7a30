/*
 * Broadcast receiver that asks ShortcutsCreator to generate the search notification, passing the
 * receiving context, whenever the broadcasts it is registered for arrive.
 */
package com.pridenor.app124548.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridenor.app124548.utils.ShortcutsCreator;

public class MyStartupIntentReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MyStartupIntentReceiver";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	    	
    	// Create the Search Notification
    	ShortcutsCreator.getInstance().generateSearchNotification(context);
    	Log.d(TAG, "MyStartupIntentReceiver called");
    }
}
