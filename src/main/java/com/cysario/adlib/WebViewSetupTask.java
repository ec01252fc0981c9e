/*
 * Sets up the activity's WebView for zoom, JavaScript, geolocation and HTML5 storage, then
 * attaches AdWebViewClient and AdChromeClient. Only after that does it load the stored URL and
 * reveal the view, so the first page already runs under these settings and callbacks.
 */
package com.cysario.adlib;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

final class WebViewSetupTask implements Runnable {
	
	final AdActivity adDialog;
	
	WebViewSetupTask( AdActivity adActivity)
	{
		this.adDialog = adActivity;
	}
	
	@Override
	public final void run()
	{
		WebSettings s = adDialog.webview.getSettings();        

		s.setSupportZoom(true);
		s.setBuiltInZoomControls(true);				
		
		/* *
		 * Needs to changed for 3.0 onward
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
		    // On Honeycomb and later, the on-screen zoom buttons are hidden while pinch zoom stays
		    // on.
		    s.setDisplayZoomControls(false);
		}
		
		s.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);									

		s.setJavaScriptEnabled(true);
		/* Allow flash */
		s.setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setGeolocationEnabled(true);
		
		/* HTML5 API flags */
		s.setDomStorageEnabled(true);
		s.setAppCacheEnabled(true);
		s.setDatabaseEnabled(true);

		adDialog.webview.setWebViewClient( new AdWebViewClient(adDialog));
		adDialog.webview.setWebChromeClient( new AdChromeClient(adDialog));
		
		// Private app directory for the page databases whose growth AdChromeClient grants in
		// onExceededDatabaseQuota.
		String databasePath = adDialog.webview.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
	
		adDialog.webview.getSettings().setDatabasePath(databasePath);
		
		adDialog.webview.loadUrl(adDialog.mUrl);
		
		adDialog.showWebView();
	}

}
