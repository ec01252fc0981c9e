/*
 * Receives AdMarvel interstitial SDK callbacks and writes their results into the shared
 * ProxyAdMarvelView: the launched ad activities, the received ad with its network and publisher
 * id, and the request state. Clicks, failures and closes become broadcasts on the proxy's
 * placement. A close also applies the placement's pause settings, reports the open duration and
 * finishes whichever ad activity was recorded at launch, so a launch callback must come before
 * onCloseInterstitialAd for that finish to happen. Each callback that does more than log catches
 * and logs its exceptions.
 */
package com.cysario.adlib;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;

import java.util.HashMap;

final class AdMarvelInterstitialListener implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener 
{
	final ProxyAdMarvelView proxy;
	
	AdMarvelInterstitialListener(final ProxyAdMarvelView proxy)
	{
		this.proxy = proxy;
	}
	
	@Override
	public final void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity)
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onAdmarvelVideoActivityLaunched");
		// Kept so onCloseInterstitialAd can finish the video activity when no plain ad activity is
		// recorded.
		this.proxy.adMarvelVideoActivity = activity;
	}

	@Override
	public final void onAdmarvelActivityLaunched(AdMarvelActivity activity)
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onAdmarvelActivityLaunched");
		this.proxy.adMarvelActivity = activity;
	}

	@Override
	public final void onClickInterstitialAd(String clickUrl)
	{
		try
		{
			// Stays null for a null or empty click URL, so the broadcast then carries no extras.
			HashMap<String, String> extra = null;
			
			if (clickUrl != null && clickUrl.length() > 0)
			{
				extra = new HashMap<String, String>();
				extra.put("1l-url-clicked", clickUrl);
			}
			
			this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.interstitial.clicked", extra);

			AdEventTracker.trackEvent(this.proxy.getContext(),this.proxy.mAdPlacement,"click",null,clickUrl);
		} catch (Exception e)
		{
			this.proxy.TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public final void onCloseInterstitialAd()
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onCloseInterstitialAd");

		try
		{
			if (this.proxy.mAdPlacement.areStringsDefined())
			{
				// Pause settings are applied only when the placement reports its strings defined.
				PlacementManager.getInstance().pauseFromClose(this.proxy.getContext(),this.proxy.mAdPlacement.getReset(),this.proxy.mAdPlacement.getPauseDuration());
			}

			long interstitial_closed = System.currentTimeMillis();

			HashMap extra = new HashMap();

			// Elapsed time between proxy.interstitial_displayed and now, narrowed to int; e.g.
			// displayed at 1000 and closed at 4500 gives 3500.
			extra.put("1l-open-duration",(int)(interstitial_closed - this.proxy.interstitial_displayed));

			this.proxy.mAdPlacement.onInterstitialClosed(this.proxy.getContext(),extra);

			// At most one activity is finished, and the plain ad activity wins if both are set;
			// the reference is cleared so a later close does not finish it again.
			if (this.proxy.adMarvelActivity != null)
			{
				AdLog.info(this.proxy.TAG(), "calling adMarvelActivity.finish()");				
				this.proxy.adMarvelActivity.finish();
				this.proxy.adMarvelActivity = null;
			} else if (this.proxy.adMarvelVideoActivity != null) {
				AdLog.info(this.proxy.TAG(), "calling adMarvelVideoActivity.finish()");				
				this.proxy.adMarvelVideoActivity.finish();
				this.proxy.adMarvelVideoActivity = null;
			} else {
				AdLog.info(this.proxy.TAG(), "adMarvelActivity==null && adMarvelVideoActivity==null");
			}
		} catch (Exception e)
		{
			this.proxy.TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public final void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network,String publisherId,int errorCode,AdMarvelUtils.ErrorReason reason)
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onFailedToReceiveInterstitialAd; errorCode: " + errorCode + " errorReason: " + reason);

		try
		{
			HashMap<String,String>extra = new HashMap<String,String>();

			if (reason!=null)
			{
				extra.put("1l-error-message", reason.toString());
			}

			extra.put("1l-error-code", Integer.toString(errorCode));

			this.proxy.mAdPlacement.sendBroadcast(this.proxy.getContext(),"com.cysario.adlib.interstitial.request.failed", extra);

			// Dropping the interstitial object and clearing the requested flag resets the proxy's
			// request state after a failure.
			this.proxy.adMarvelInterstitialAds = null;
			this.proxy.mInterstitialRequested = false;
		} catch (Exception e)
		{
			this.proxy.TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public final void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad)
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onReceiveInterstitialAd");

		try
		{
			if (this.proxy.activityRef != null)
			{
				// An ad is kept only while the proxy holds an activity reference and the ad's site
				// id equals the placement's; otherwise it is ignored.
				if (ad.getSiteId().equals(this.proxy.mAdPlacement.getSiteid()))
				{
					this.proxy.mSdkAdNetwork = network;
					this.proxy.mPublisherid = publisherId;
					this.proxy.mAdMarvelAd = ad;
				}
			}
		} catch (Exception e)
		{
			this.proxy.TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public final void onRequestInterstitialAd()
	{
		AdLog.info(this.proxy.TAG(), "admarvel.onRequestInterstitialAd");
	}
}
