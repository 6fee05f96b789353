/*
 * Loads a bundled HTML page from the app's assets into the layout's WebView when the activity is
 * created; the layout must be set first so findViewById finds it.
 */
package com.lenovo.lenovomain;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 关于页面
 */
public class AbortActivity extends Activity {

	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abort);
		wv = (WebView) findViewById(R.id.wv);
		wv.loadUrl("file:///android_asset/abort.html");
	}
}
