package com.cysario.adlib;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the VAST tag web view: the ad's script dialogs are swallowed.
 */
final class VastWebChromeClient extends WebChromeClient {
	final ProxyVastTags owner;

	VastWebChromeClient(ProxyVastTags owner) { this.owner = owner; }

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		AdLog.debug(owner.TAG(), "onJsAlert " + message);
		result.cancel();
		return true;
	}
}
