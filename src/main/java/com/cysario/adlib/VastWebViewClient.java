/*
 * Page-load callbacks for the VAST WebView. A finished page counts as a loaded ad: unless the
 * placement is paused, it stamps the placement and resumes the parent ad view. Links always load
 * inside the WebView.
 */
package com.cysario.adlib;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VastWebViewClient extends WebViewClient 
{
	final ProxyVastTags owner;

	VastWebViewClient(ProxyVastTags owner) {
		this.owner = owner;
	}

	@Override
    public final void onPageFinished(WebView view, String url) {
        if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.owner.TAG(), "onPageFinished, url=" + url);
		try
		{
			// A paused placement returns before super.onPageFinished, so nothing is stamped or
			// shown.
			if (this.owner.mAdPlacement.ispaused()) {
				if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.debug(this.owner.TAG(), "isPaused=true, ignoring ad");
				return;
			}
			
			this.owner.mAdPlacement.setTimestamp(System.currentTimeMillis());
	        this.owner.mAdViewParent.resumeAdView(true);
		}
		catch (Throwable e) {
			this.owner.TAG();
			AdLog.printStackTrace(e);
		}
		super.onPageFinished(view, url);
    }

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.owner.TAG(), "onPageStarted, url=" + url);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.owner.TAG(), "shouldOverrideUrlLoading, url=" + url);	
		// Returning false keeps navigation inside this WebView.
		return false;
	}
}
