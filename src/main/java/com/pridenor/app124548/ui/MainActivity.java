package com.pridenor.app124548.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.pridenor.app124548.R;
import com.pridenor.app124548.utils.ShortcutsCreator;

/**
 * The launcher: shows the web app and sets the search notification going.
 */
public class MainActivity extends AppActivity {

	private WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// If activity_main lacks webView1, this is null and loadUrl throws.
		mWebView = (WebView) findViewById(R.id.webView1);
		// The tests expect web_url as the last URL loaded.
		mWebView.loadUrl(getString(R.string.web_url));

		// Create the Search Notification
		ShortcutsCreator.getInstance().generateSearchNotification(this);
	}
}
