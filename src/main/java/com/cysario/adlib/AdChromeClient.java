/*
 * Connects the ad activity's WebView to browser-chrome events. It grants storage quota up to a
 * limit and shows page progress only while the first page loads. It answers JavaScript dialogs
 * without showing them and asks the user about geolocation. All state lives on the shared
 * AdActivity, whose initialUrlRequest flag AdWebViewClient clears when the first page finishes.
 */
package com.cysario.adlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

@SuppressWarnings( "deprecation")
final class AdChromeClient extends WebChromeClient {

	/**
	 * Activity whose progress bar, finishing state and first-load flag the callbacks read.
	 */
	final AdActivity activity;
	
	AdChromeClient (AdActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public final void onExceededDatabaseQuota(
        String url,
        String databaseIdentifier,
        long quota,
        long estimatedDatabaseSize,
        long totalQuota,
        WebStorage.QuotaUpdater quotaUpdater) 
    {
    			if (AdLog.getInstance().isLoggable(Log.INFO))
    			{
    				AdLog.info("AdActivity", "onExceededDatabaseQuota");
    			}
    			/* Grow the quota only while the estimate stays below 10 MB */
    			if (estimatedDatabaseSize < 10485760L) 
    			{
    				if (AdLog.getInstance().isLoggable(Log.INFO))
        			{
    					AdLog.info("AdActivity", "MyWebChromeClient - update quota to estimatedSize="+estimatedDatabaseSize);
        			}
    				// The page's own estimate becomes the new quota, so an estimate of 5,000,000
    				// bytes is granted. At 12,000,000 the else branch only logs and the updater is
    				// never called.
    				quotaUpdater.updateQuota(estimatedDatabaseSize);
    			} 
    			else 
    			{
    				AdLog.warn("AdActivity", "MyWebChromeClient - quota exceeded");
    			}
    }
    
	@Override
	public final void onProgressChanged(WebView view,int progress)
	{
		/* *
		 * Not interested in progress on
		 * slave requests
		 */
		if (!activity.initialUrlRequest)
		{
			// After the first page finishes, initialUrlRequest is false, so progress from later
			// navigations leaves the bar alone.
			return;
		}
		
		activity.load_progress.setProgress(progress);
	}

	@Override
	public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
	{
	    // Returning true suppresses the WebView's own dialog, and confirming at once lets page
	    // script carry on.
	    result.confirm();
	    return true;
	}
	
	@Override
	public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)
	{	   
		// Cancelling makes prompt() return null in the page, just as a cancelled confirm() returns
		// false.
		result.cancel();
		return true;
	}
	@Override
	public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
	    result.cancel();
	    return true;
	}

	@Override
	public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
	{
		// No dialog can be shown on a finishing activity, so the request is denied at once and the
		// callback is still answered.
		if (activity.isFinishing())
		{
			callback.invoke(origin, false, false);
			return;
		}
		// Allow, Deny and dismissal all pass retain as false, so the choice is not remembered and
		// the origin is asked again next time.
		new AlertDialog.Builder(activity)
			.setMessage(origin + " would like to use your current location.")
			.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					callback.invoke(origin, true, false);
				}
			})
			.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					callback.invoke(origin, false, false);
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					callback.invoke(origin, false, false);
				}
			})
			.show();
	}	    
}
