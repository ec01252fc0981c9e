package com.cysario.adlib;

import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

final class PsmWebChromeClient extends WebChromeClient
{
	final ProxyPsmAdServer server;

	PsmWebChromeClient(ProxyPsmAdServer server) {
		this.server = server;
	}

	@Override
	public final void onExceededDatabaseQuota(String url,
			                            	  String databaseIdentifier,
			                            	  long currentQuota,
			                            	  long estimatedSize,
			                            	  long totalUsedQuota,
			                            	  WebStorage.QuotaUpdater quotaUpdater) {
		if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.server.TAG(), "onExceededDatabaseQuota");
		// grow the quota only while the estimate stays below 10 MB
		if (estimatedSize < 10*1024*1024)
		{
			if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(this.server.TAG(), "MyWebChromeClient - update quota to estimatedSize=" + estimatedSize );
		    quotaUpdater.updateQuota(estimatedSize);
		} else {
			AdLog.error(this.server.TAG(), "MyWebChromeClient - quota exceeded");
		}
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		result.cancel();
		return true;
	}

	@Override
	public final boolean onJsConfirm (WebView view, String url, String message, JsResult result) {
		result.cancel();
		return true;
	}

	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		result.cancel();
		return true;
	}

	
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, false, false);
	}
}
