/*
 * Handles AdMarvel banner view callbacks for a ProxyAdMarvelView, reading and driving the proxy's
 * placement and its parent view. A click passes a chain of checks before anything is opened. A
 * received ad is shown through the parent unless the placement is paused, and a failed request
 * either asks the parent for a rollover ad or reports the failure to it, with the outcome
 * broadcast through the placement.
 */
package com.cysario.adlib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;

import java.util.HashMap;

final class AdMarvelViewListener implements AdMarvelView.AdMarvelViewListener
{
	final ProxyAdMarvelView proxy;
	
	AdMarvelViewListener(final ProxyAdMarvelView proxy)
	{
		this.proxy = proxy;
	}
	
	@Override
	public final void onClickAd(AdMarvelView view, String adUrl)
	{
		String url = adUrl;
		AdLog.info(this.proxy.TAG(), "onClickAd - admarvel, url=" + url);

		// Without a parent there is no touch state to check, so the click is dropped.
		if (this.proxy.mAdViewParent == null)
		{
			AdLog.debug(this.proxy.TAG(), "onClickAd - mAdViewParent == null");
			return;
		}

		// click-to-action urls are tracked and broadcast instead of opened
		if (url != null && url.startsWith("clktoact"))
		{
			// This branch runs before the touch check, so click-to-action URLs are tracked and
			// broadcast even without a recorded touch.
			Context context=view.getContext();
			HashMap<String, String>extra = new HashMap<String, String>();
			extra.put("url",url);
			AdEventTracker.trackEvent(context,this.proxy.mAdPlacement,"clktoact",null,url);
			this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.adview.clktoact", extra);
			return;
		}

		// ensure click action originates from validated source. 
		if (!this.proxy.mAdViewParent.wasTouched())
		{
			AdLog.error(this.proxy.TAG(), "onClickAd - admarvel called without touch event");
			return;
		}

		// Clearing the touch means each recorded touch lets at most one click be acted on.
		this.proxy.mAdViewParent.resetTouch();

		// A true result means the parent's handler consumed the URL, which ends processing here.
		if (this.proxy.mAdViewParent.onAdViewClicked(adUrl))
		{
			AdLog.info(this.proxy.TAG(), "user handled click event.");
			return;
		}
		
		// The URL is opened here only when the placement does not handle click redirects itself.
		if (url != null && !this.proxy.mAdPlacement.doClickRedirect())
		{
			try
			{
				boolean isvideo = false;

				Context context=view.getContext();
				
				// Video detection looks only at the part before '?', so a URL without a query
				// string goes to AdActivity; e.g. a.mp4?x=1 counts as video, a.mp4 does not.
				int param = url.indexOf("?");
				
				if (param != -1)
				{
					String test = url.substring(0, param);
					
					isvideo = (test.endsWith(".mp4") || test.endsWith(".m3u8"));
				}
				
				if (isvideo)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// On devices reporting the checked manufacturer the data is typed text/html
					// instead of video/mp4.
					if (Build.MANUFACTURER.equals("HTC"))
					{
						intent.setDataAndType(Uri.parse(url), "text/html");
					} else {
						intent.setDataAndType(Uri.parse(url), "video/mp4");
					}
					
					// Nothing is started if no installed activity can handle the intent.
					if (intent.resolveActivity(context.getPackageManager()) != null)
					{
						context.startActivity(intent);
					}
				} else {
					Intent intent = new Intent(context, AdActivity.class);					
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", url);
					context.startActivity(intent);
				}
			} catch (Throwable t)
			{
				this.proxy.TAG();
				AdLog.logException(t);
			}
		}
	}
	
	

	@Override
	public final void onClose()
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onClose");
	}

	@Override
	public final void onExpand()
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onExpand");
	}

	@Override
	public final void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason reason)
	{
		AdLog.error(this.proxy.TAG(), "onFailedToReceiveAd - admarvel");
		
		String msg = null;
		HashMap<String, String> extra = null;
		if (reason != null)
		{
			msg = reason.toString();
			extra = new HashMap<String,String>();
			extra.put("1l-error-message", reason.toString());
		}
		
		this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.adview.request.failed", extra);
	
		// A rollover id means another ad can be tried, so the parent requests again unless the
		// placement is paused; without one the failure goes to the parent with the SDK error code
		// and reason text.
		String rollover = this.proxy.mAdPlacement.getRolloverId();

		if (rollover != null)
		{
			if (this.proxy.mAdPlacement.ispaused())
			{
				if (AdLog.getInstance().isLoggable(android.util.Log.INFO))
				{
					AdLog.debug(this.proxy.TAG(), "isPaused=true, do not request rollover ad");
				}
			} else {
				this.proxy.mAdViewParent.requestAd(false);
			}
		} else {
			this.proxy.mAdViewParent.requestFailed(errorCode, msg);
		}
	
	}

	@Override
	public final void onReceiveAd(AdMarvelView view)
	{
		if (this.proxy.mAdView != null)
		{
			AdLog.info(this.proxy.TAG(), "onReceiveAd - admarvel");
			this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.adview.received", null);
	
			// The received broadcast goes out even when paused; only the timestamp and resuming
			// the view are skipped.
			if (this.proxy.mAdPlacement.ispaused())
			{
				if (AdLog.getInstance().isLoggable(android.util.Log.INFO))
				{
					AdLog.debug(this.proxy.TAG(), "isPaused=true, ignoring ad");
				}
			} else {	
				this.proxy.mAdPlacement.setTimestamp(System.currentTimeMillis());
				
				this.proxy.mAdViewParent.resumeAdView(true);
			}
		} else {
			AdLog.error(this.proxy.TAG(), "ad was null");
		}
	}

	@Override
	public final void onRequestAd(AdMarvelView view)
	{
		AdLog.info(this.proxy.TAG(), "onRequestAd - admarvel");
	}
}
