/*
 * Drives the ad activity's browser controls from page-load events and decides which links leave
 * the WebView. onPageStarted swaps refresh for stop and shows update progress. onPageFinished
 * records the URL, sets back and forward from history, restores refresh and ends the first-load
 * bar. shouldOverrideUrlLoading keeps plain http(s) pages inside the WebView but hands video files
 * and other schemes to outside apps, finishing the activity.
 */
package com.cysario.adlib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {
	
	/**
	 * Shared activity whose views and flags every callback updates.
	 */
	final AdActivity activity;

	AdWebViewClient(AdActivity activity)
	{
		this.activity = activity;
	}
	
	   @Override
	   public final  void onPageFinished(WebView view, String url)
	   {
		   if (AdLog.getInstance().isLoggable(Log.INFO))
		   {
				AdLog.info("AdActivity", "onPageFinished, url="+url);
		   }
		   
		   // Views of a finishing activity are left untouched.
		   if (activity.isFinishing())
		   {
			   return;
		   }

		   super.onPageFinished( view, url);
		   activity.mUrl = url;
		   
		   // Both arrows are set again from the WebView history after every load, so a navigation
		   // shows up in the icons once it finishes.
		   if (view.canGoBack()) 
		   {
			   activity.navaction_back.setImageDrawable(activity.drawableBack);
			   activity.navaction_back.setEnabled(true);
		   }
		   else
		   {
			   activity.navaction_back.setImageDrawable(activity.drawableBackDis);
			   activity.navaction_back.setEnabled(false);
		   }

		   if (view.canGoForward())
		   {
			   activity.navaction_forward.setImageDrawable(activity.drawableFwrd);
			   activity.navaction_forward.setEnabled(true);
		   }
		   else
		   {
			   activity.navaction_forward.setImageDrawable(activity.drawableFwrdDis);
			   activity.navaction_forward.setEnabled(false);
		   }		   
		   
		   activity.navaction_refresh.setVisibility(View.VISIBLE);
		   activity.navaction_stop.setVisibility(View.GONE);
		   
		   if (activity.initialUrlRequest)
		   {
			   DensityUtil.hide(activity.load_progress);
			   // Cleared here so that this branch runs once and AdChromeClient stops updating the
			   // first-load bar.
			   activity.initialUrlRequest = false;
		   }
		   activity.nUpdateDepth = 0;
		   activity.showUpdateProgress(false);		   
	   }
	   
	   @Override
	   public final void onPageStarted(WebView view, String url, Bitmap favicon)
	   {
			if (AdLog.getInstance().isLoggable(Log.INFO))
			{
				AdLog.info("AdActivity", "onPageStarted, url=" + url);
			}
			
			/* *
			 * Show stop when start loading; re-load when finish loading
			 * */
			activity.navaction_refresh.setVisibility(View.GONE);
			activity.navaction_stop.setVisibility(View.VISIBLE);
			activity.showUpdateProgress(true);
			super.onPageStarted(view, url, favicon);
	   }

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			try
			{
				if (AdLog.getInstance().isLoggable(Log.INFO))
				{
					AdLog.info("AdActivity", "shouldOverrideUrlLoading, url=" + url);
				}
				
				/* *
				 * Strip the admarvelsdkexternal and admarvelexternal markers
				 * from the URL.
				 */
				
				String newUrl = url.replace("admarvelsdkexternal", "").replace("admarvelexternal", "");

				// The markers are stripped first, so a marked link is judged and opened by its
				// bare URL.
				if (newUrl.startsWith("http://") 
					|| newUrl.startsWith("https://"))
				{
					try
					{					
						boolean isVideo = false;
						int startOfParams = newUrl.indexOf("?");
						
						if (startOfParams != -1)
						{
							String testUrl = newUrl.substring(0, startOfParams);
							
							if (testUrl.endsWith(".mp4") || testUrl.endsWith(".m3u8"))
							{
								isVideo = true;
							}
						}
					
						if (isVideo)
						{
					        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					       	
					        /**
					         * HTC devices get the video URL as text/html instead of video/mp4
					         */
					       	if (android.os.Build.MANUFACTURER.equals("HTC"))
					       	{
					       		intent.setDataAndType(Uri.parse(newUrl), "text/html");
					       	}
					       	else
					       	{
					       		intent.setDataAndType(Uri.parse(newUrl), "video/mp4");
					       	}

						    // The intent starts only if some app resolves it. The activity
						    // finishes either way, and true stops the WebView from loading the
						    // link.
						    if (intent.resolveActivity(activity.getPackageManager()) != null) 
						    {
						    	activity.startActivity(intent);
						    }
					        
							view.stopLoading();				
							activity.finish();
							return true;
						}
					}
					catch (Throwable t)
					{
						// After a failure the code falls through to return false, so the WebView
						// loads the URL itself.
						AdLog.logException(t);
					}				
				}
				else
				{
					/* *
					 * Handle schemas which aren't http or https .. like mailto
					 */
					
					// Otherwise allow the OS to handle it
				    final Intent intent = new Intent(Intent.ACTION_VIEW); 
				    // Schemes other than http(s), such as mailto, go to whatever app resolves
				    // them, and the ad activity closes.
				    intent.setData(Uri.parse(newUrl)); 
				    if (intent.resolveActivity(activity.getPackageManager()) != null) 
				    {
				    	activity.startActivity(intent);
				    }
					activity.finish();
					return true;
				}
			}
			catch (Exception e)
			{
				AdLog.logException(e);
			}					
			// Plain http(s) pages that are not videos return false and load inside the WebView.
			return false;
		}
}
