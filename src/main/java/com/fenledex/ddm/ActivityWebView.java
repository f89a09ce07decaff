/*
 * Loads the page named by the "url" extra into a WebView inside the app.
 */
package com.fenledex.ddm;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityWebView extends ContentBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView webview = (WebView) findViewById(R.id.webview);
		// Setting a WebViewClient keeps links opening in this view instead of handing them to a
		// browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
