/*
 * Checks app start-up under Robolectric. The manifest's Application class must be created and hand
 * itself to GlobalData and WebHelper, and the launcher activity must load the configured web
 * address. Finishing an activity must hide the soft keyboard. startLauncher is shared with AppRun,
 * and it finds the launcher through the package manager, so the manifest, not the test, decides
 * which activity starts.
 */
package com.pridenor.app124548.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pridenor.app124548.AppTestCase;
import com.pridenor.app124548.R;
import com.pridenor.app124548.app.GlobalData;
import com.pridenor.app124548.webutils.WebHelper;

public class AppTest extends AppTestCase {

	/** Starts the activity that the manifest names as launcher. */
	public static AppActivity startLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// get(0) takes the first match. If the manifest declares no launcher, the list is empty
		// and this throws.
		ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
		Class<?> cls = Class.forName(launcher.activityInfo.name);
		// setup runs create, start, postCreate, resume and visible, so onCreate's loadUrl has
		// already run when the activity is returned.
		return (AppActivity) Robolectric.buildActivity(cls.asSubclass(AppActivity.class), intent).setup().get();
	}

	@Test
	public void startCreatesAppAndLauncherLoadsWebUrl() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		assertSame(app, GlobalData.getInstance().getContext());
		// WebHelper's context field is private, so reflection is used to check that it holds the
		// Application rather than an activity.
		Field context = WebHelper.class.getDeclaredField("mContext");
		context.setAccessible(true);
		assertSame(app, context.get(WebHelper.getInstance()));

		AppActivity launcher = startLauncher();
		assertTrue(launcher instanceof MainActivity);
		WebView webView = (WebView) launcher.findViewById(R.id.webView1);
		assertEquals(app.getString(R.string.web_url), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void finishHidesKeyboard() throws Exception {
		AppActivity launcher = startLauncher();
		// The WebView has no size here, so a text field of the test's takes the focus.
		EditText view = new EditText(launcher);
		launcher.addContentView(view, new ViewGroup.LayoutParams(100, 50));
		shadowOf(Looper.getMainLooper()).idle();
		// These asserts check the preconditions, focus first and then a visible keyboard, so the
		// last assert really measures what finish does.
		assertTrue(view.requestFocus());
		launcher.showKeyboard(view);
		InputMethodManager imm = (InputMethodManager) launcher.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());

		launcher.finish();
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}
}
