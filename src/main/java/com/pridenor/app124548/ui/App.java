/*
 * Application entry point. It starts ACRA crash reporting, then creates the WebHelper and
 * GlobalData singletons with the application context if they do not exist yet.
 */
package com.pridenor.app124548.ui;

import android.app.Application;

import com.pridenor.app124548.app.GlobalData;
import com.pridenor.app124548.webutils.WebHelper;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class App extends Application {

	@Override
	public void onCreate() {
		// ACRA is initialised before super.onCreate.
		ACRA.init(this);
		super.onCreate();
		if (WebHelper.getInstance() == null) {
			WebHelper.getInstance(this);
		}
		if (GlobalData.getInstance() == null) {
			GlobalData.getInstance(this);
		}
	}

}
