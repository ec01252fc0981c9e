package com.cysario.adlib;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The library's click-through browser screen. Only the web view pause that the ad web views call is
 * here so far.
 */
public class AdActivity extends Activity {
	/** Stops a detached ad web view's script and media. */
	static void onPauseWebview(WebView webView) {
		webView.onPause();
	}
}
