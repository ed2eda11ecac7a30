package com.pridenor.app124548.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.pridenor.app124548.R;

/**
 * Home-screen search widget; while its receiver is enabled, GlobalData reports the widget as
 * installed.
 */
public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * Every widget gets the same search box, which opens the widget's search address when tapped.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Built once, outside the loop, so every widget shares the same intent and PendingIntent.
		Intent searchIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(context.getString(R.string.homescreen_widget_search_url)));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, searchIntent, 0);

		// An empty appWidgetIds updates nothing.
		for (int appWidgetId : appWidgetIds) {
			// Each widget gets a fresh RemoteViews, since updateAppWidget replaces the widget's
			// whole view.
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setOnClickPendingIntent(R.id.search_box_image, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
