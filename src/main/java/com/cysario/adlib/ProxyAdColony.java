/*
 * Adapts the AdColony video SDK to the shared ad-proxy interface, serving only rewarded-video
 * interstitials and no banner view. requestInterstitial configures the SDK once per process, then
 * builds a fresh video ad bound to the shared listener. isInterstitialReady and
 * displayInterstitial check and show that ad; showing it clears both the ad and the requested
 * flag, so each display needs a new request first. pause and resume pass lifecycle calls on to the
 * SDK.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ProxyAdColony extends BaseAdProxy {

	/**
	 * Shared by all instances; each constructor call with a non-null placement increments it.
	 */
	private static int instanceId = 0;
	private String _tag = null;
	
	private long video_started = 0;

	/**
	 * Static, so configure runs at most once per process, using the pubid and siteid of the first
	 * proxy that requests.
	 */
	private static boolean initialized = false;
	private AdColonyV4VCAd v4vcAd;

	private AdColonyAdListener mAdListener = new ColonyListener(this);

	public ProxyAdColony(Activity activity, AdPlacement placement) {
		super(activity, placement);
		if (placement != null) {
			instanceId++;
			AdColony.resume(activity);
		}
	}

	private void resetPlacement() {
		// When this returns true only a toast is shown; otherwise placements are reset and the
		// interstitial is reported closed.
		boolean null_click = mAdPlacement.areStringsDefined();
		if (null_click) {
			mAdPlacement.showNoJoyToast(getContext());
		} else {
			String reset = mAdPlacement.getReset();
			if (reset != null) {
				// run the reset
				PlacementManager.getInstance().resetInterstitials(getContext(), reset);
			} else {
				// reset this placement only
				mAdPlacement.reset(getContext(), System.currentTimeMillis());
			}
			mAdPlacement.onInterstitialClosed(getContext(), null);
		}
	}

	@Override
	protected String TAG() {
		if (_tag == null) {
			// Built on first use, so it keeps the counter's value at that moment, e.g.
			// "ProxyAdColony-3" after three proxies were built.
			_tag = "ProxyAdColony-" + instanceId;
		}
		return _tag;
	}

	@Override
	public void displayInterstitial(Activity activity) {
		AdLog.debug(TAG(), "displayInterstitial");
		try {
			if (mAdPlacement.ispaused_until(activity)) {
				if (AdLog.getInstance().isLoggable(Log.INFO)) {
					AdLog.info(TAG(), "mAdPlacement.ispaused_until() is true");
				}
			} else {
				activityRef = new SoftReference<Activity>(activity);
				if (v4vcAd != null && v4vcAd.isReady()) {
					v4vcAd.show();
					this.mInterstitialRequested = false;
					// Dropping the ad makes a repeat call without a new request do nothing.
					this.v4vcAd = null;
				}
			}
		} catch (Exception e) {
			TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public View getProxiedView() {
		return null;
	}

	@Override
	public void invalidate() {
	}

	@Override
	public boolean isInterstitialReady() {
		if (v4vcAd != null) {
			boolean result = v4vcAd.isReady();
			AdLog.debug(TAG(), "isInterstitialReady " + result);
			if (!result) {
				this.logPermissionCheck(getContext());
			}
			return result;
		} else {
			AdLog.warn(TAG(), "isInterstitialReady, v4vcAd==null");
			return false;
		}
	}

	@Override
	public void pause() {
		super.pause();
		AdColony.pause();
	}

	@Override
	public void requestAd(HashMap milestone) {
	}

	@Override
	public void requestInterstitial(Activity activity, HashMap milestone) {
		AdLog.debug(TAG(), "requestInterstitial");
		try {
			activityRef = new SoftReference<Activity>(activity);
			if (!initialized) {
				String pubid = mAdPlacement.getPubid();
				String siteid = mAdPlacement.getSiteid();
				if (AdLog.getInstance().isLoggable(Log.INFO)) {
					AdLog.debug(TAG(), "pubid=" + pubid);
					AdLog.debug(TAG(), "siteid=" + siteid);
				}
				AdColony.configure(activity, AppPrefs.getString(getContext(), "ads-product-version", ""), pubid, new String[]{siteid});
				initialized = true;
			}
            // Each request replaces any earlier unshown ad.
            this.v4vcAd = new AdColonyV4VCAd(mAdPlacement.getSiteid()).withListener(mAdListener);
			mInterstitialRequested = true;
		} catch (Throwable e) {
			TAG();
			AdLog.logException(e);
		}
	}

	@Override
	public void resume() {
		super.resume();
		// Requires the stored context to be an Activity for the cast.
		AdColony.resume((Activity)getContext());
	}

	@Override
	public void startActivity(Activity activity) {
	}

	@Override
	public void stopActivity(Activity activity) {
	}

}
