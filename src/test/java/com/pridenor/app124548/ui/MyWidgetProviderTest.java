/*
 * Checks the home-screen widget. Robolectric's widget host must inflate the provider's layout with
 * a search box that opens the search address. GlobalData must report the widget installed only
 * while the provider's receiver component is enabled.
 */
package com.pridenor.app124548.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import com.pridenor.app124548.AppTestCase;
import com.pridenor.app124548.R;
import com.pridenor.app124548.app.GlobalData;

public class MyWidgetProviderTest extends AppTestCase {

	private final Application mContext = RuntimeEnvironment.getApplication();

	@Test
	public void widgetSearchBoxOpensSearchUrl() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(mContext));
		// createWidget runs the provider's onUpdate for the new id, so the click handler is
		// already on the inflated view.
		int widgetId = widgets.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		View searchBox = widgets.getViewFor(widgetId).findViewById(R.id.search_box_image);

		searchBox.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The click fires the PendingIntent, and Robolectric records the activity start instead of
		// launching anything.
		Intent started = shadowOf(mContext).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(mContext.getString(R.string.homescreen_widget_search_url), started.getData().toString());
	}

	@Test
	public void widgetInstalledWhileReceiverEnabled() {
		assertTrue(GlobalData.getInstance().isSearchWidgetInstalled());

		// Only the component state changes and no widget is removed, yet the report flips.
		mContext.getPackageManager().setComponentEnabledSetting(
				new ComponentName(mContext, MyWidgetProvider.class),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		assertFalse(GlobalData.getInstance().isSearchWidgetInstalled());
	}
}
