/*
 * Page-load callbacks for the PSM ad WebView. A finished page counts as a loaded ad: unless the
 * placement is paused, it stamps the placement and resumes the parent ad view. Links are always
 * loaded inside the WebView itself.
 */
package com.cysario.adlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PsmWebViewClient extends WebViewClient 
{
	final ProxyPsmAdServer server;

	PsmWebViewClient(ProxyPsmAdServer server) {
		this.server = server;
	}

	@Override
    public final void onPageFinished(WebView view, String url) {
        if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.server.TAG(), "onPageFinished, url=" + url);
		try
		{
			// A paused placement returns before super.onPageFinished, so the ad is neither stamped
			// nor shown.
			if (this.server.mAdPlacement.ispaused()) {
				if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.debug(this.server.TAG(), "isPaused=true, ignoring ad");
				return;
			}

			this.server.mAdPlacement.setTimestamp(System.currentTimeMillis());
	        this.server.mAdViewParent.resumeAdView(true);
		} 
		catch (Throwable e) {
			this.server.TAG();
			AdLog.printStackTrace(e);
		}
		super.onPageFinished(view, url);
    }

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.server.TAG(), "onPageStarted, url=" + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.server.TAG(), "shouldOverrideUrlLoading, url=" + url);	
		// Returning false lets the WebView load the URL itself instead of handing it to another
		// app.
		return false;
	}
}
