/*
 * Handles Google Ads banner callbacks for a ProxyDfpAdView. A received ad is broadcast and then
 * shown through the parent view unless the placement is paused. A failed request is broadcast and
 * then either retried as a rollover or reported to the parent. Screen and leave-application events
 * are only logged.
 */
package com.cysario.adlib;

import com.google.ads.Ad;
import com.google.ads.AdRequest;

import java.util.HashMap;

final class DfpBannerListener implements com.google.ads.AdListener 
{
	final ProxyDfpAdView proxy;
	
	DfpBannerListener(final ProxyDfpAdView proxy)
	{
		this.proxy=proxy;
	}
	
	@Override
	public final void onDismissScreen(Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "onDismissScreen - dfp");
	}

	@Override
	public final void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
	{
		AdLog.error(this.proxy.TAG(), "onFailedToReceiveAd - dfp");
		
		HashMap<String,String>extra = null;
		String msg = null;

		// A null error code leaves both the broadcast extras and the failure message null.
		if (errorCode!=null)
		{
			extra = new HashMap<String,String>();
			extra.put("1l-error-code", errorCode.toString());
			msg=errorCode.toString();
		}
		
		this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.adview.request.failed", extra);
	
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
			// The error code is an enum, so the parent receives 0 as the numeric code and the
			// enum's text as the message.
			this.proxy.mAdViewParent.requestFailed(0,msg);
		}
	}

	@Override
	public final void onLeaveApplication(Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "onLeaveApplication - dfp");
	}

	@Override
	public final void onPresentScreen(Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "onPresentScreen - dfp");
	}

	@Override
	public final void onReceiveAd(Ad ad)
	{
		if (this.proxy.mAdView!=null)
		{
			AdLog.info(this.proxy.TAG(), "onReceiveAd - dfp");
			
			this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.adview.received", null);
	
			if (this.proxy.mAdPlacement.ispaused())
			{
				if (AdLog.getInstance().isLoggable(android.util.Log.INFO))
				{
					AdLog.debug(this.proxy.TAG(), "isPaused=true, ignoring ad");
				}
			} else {
				// The timestamp is set only for ads that are resumed, not for ones ignored while
				// paused.
				this.proxy.mAdPlacement.setTimestamp(System.currentTimeMillis());
				
				this.proxy.mAdViewParent.resumeAdView(true);
			}
		} else {
			AdLog.error(this.proxy.TAG(), "ad was null");
		}
	}
}
