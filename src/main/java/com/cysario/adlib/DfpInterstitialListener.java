/*
 * Handles Google Ads interstitial callbacks for a ProxyDfpAdView. Dismissing the screen applies
 * the placement's pause settings and reports how long the interstitial was open. A failed request
 * is broadcast and clears the proxy's requested flag, and the other callbacks only log.
 */
package com.cysario.adlib;

import com.google.ads.Ad;
import com.google.ads.AdRequest;

import java.util.HashMap;

final class DfpInterstitialListener implements com.google.ads.AdListener
{
	final ProxyDfpAdView proxy;

	DfpInterstitialListener(final ProxyDfpAdView proxy)
	{
		this.proxy=proxy;
	}

	@Override
	public final void onDismissScreen(final Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "dfp.onDismissScreen");

		try
		{
			if (this.proxy.mAdPlacement.areStringsDefined())
			{
				// Runs only when the placement reports its strings defined; the duration report
				// below runs either way.
				PlacementManager.getInstance().pauseFromClose(this.proxy.getContext(),this.proxy.mAdPlacement.getReset(),this.proxy.mAdPlacement.getPauseDuration());
			}

			long interstitial_closed = System.currentTimeMillis();

			HashMap extra = new HashMap();

			// Open duration is now minus proxy.interstitial_displayed, narrowed to int; e.g. 2000
			// to 9500 gives 7500.
			extra.put("1l-open-duration",(int)(interstitial_closed - this.proxy.interstitial_displayed));

			this.proxy.mAdPlacement.onInterstitialClosed(this.proxy.getContext(),extra);
		} catch (Throwable e)
		{
			this.proxy.TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public final void onFailedToReceiveAd(final Ad ad, final AdRequest.ErrorCode errorCode)
	{
		AdLog.info(this.proxy.TAG(), "dfp.onFailedToReceiveInterstitialAd; errorCode: " + errorCode);

		HashMap<String, String> extra = null;

		if (errorCode != null)
		{
			extra = new HashMap<String,String>();
			extra.put("1l-error-code", errorCode.toString());
		}

		this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.adview.request.failed", extra);

		// Cleared after the broadcast so the proxy no longer counts an interstitial request as
		// pending.
		this.proxy.mInterstitialRequested = false;
	}

	@Override
	public final void onLeaveApplication(final Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "dfp.onLeaveApplication");
	}

	@Override
	public final void onPresentScreen(final Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "dfp.onPresentScreen");
	}

	@Override
	public final void onReceiveAd(final Ad ad)
	{
		AdLog.info(this.proxy.TAG(), "dfp.onReceiveAd");
	}
}
