package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.admarvel.android.ads.AdMarvelView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Shows AdMarvel banners and interstitials for a placement; the placement's pubid is the AdMarvel
 * partner id and its siteid the site id.
 */
public class ProxyAdMarvelView extends BaseAdProxy {
	private static int instanceId = 0;
	private String _tag;
	AdMarvelView mAdView;
	AdMarvelInterstitialAds adMarvelInterstitialAds;
	AdMarvelActivity adMarvelActivity;
	AdMarvelVideoActivity adMarvelVideoActivity;
	AdMarvelUtils.SDKAdNetwork mSdkAdNetwork;
	String mPublisherid;
	AdMarvelAd mAdMarvelAd;
	long interstitial_displayed = 0;
	private final AdMarvelViewListener mAdListener = new AdMarvelViewListener(this);
	private final AdMarvelInterstitialListener mInterstitialListener = new AdMarvelInterstitialListener(this);

	public ProxyAdMarvelView(Activity activity, AdPlacement placement) {
		super(activity, placement);
	}

	public ProxyAdMarvelView(Context context, AdPlacement placement, AdView publicView) {
		super(context, placement, publicView);
		instanceId++;
		mAdView = new AdMarvelView(context);
		mAdView.setListener(mAdListener);
	}

	@Override
	protected String TAG() {
		if (_tag == null)
			_tag = "ProxyAdMarvelView-" + instanceId;
		return _tag;
	}

	@Override
	public void destroy() {
		AdLog.debug(TAG(), "destroy");
		if (mAdView != null) {
			mAdView.destroy();
			mAdView = null;
		}
	}

	@Override
	public void displayInterstitial(Activity activity) {
		AdLog.debug(TAG(), "displayInterstitial");
		if (mAdPlacement.ispaused_until(activity)) {
			if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.info(TAG(), "mAdPlacement.ispaused_until() is true");
			return;
		}
		if (adMarvelInterstitialAds != null && mAdMarvelAd != null) {
			activityRef = new SoftReference<Activity>(activity);
			interstitial_displayed = System.currentTimeMillis();
			adMarvelInterstitialAds.displayInterstitial(activity, mSdkAdNetwork, mPublisherid, mAdMarvelAd);
			mInterstitialRequested = false;
			mAdMarvelAd = null;
		}
	}

	@Override
	public View getProxiedView() { return mAdView; }

	@Override
	public void invalidate() {
		if (mAdView != null) mAdView.invalidate();
	}

	@Override
	public boolean isInterstitialReady() { return mAdMarvelAd != null; }

	@Override
	public void requestAd(HashMap<String, String> targets) {
		AdLog.debug(TAG(), "requestAd");
		if (mAdView == null) {
			AdLog.warn(TAG(), "requestAd, mAdView == null");
			return;
		}
		logTargetParams(targets);
		mAdPlacement.sendBroadcast(getContext(), "com.cysario.adlib.adview.requested", null);
		AdEventTracker.trackEvent(getContext(), mAdPlacement, "request", targets, null);
		mAdView.requestNewAd(targets, mAdPlacement.getPubid(), mAdPlacement.getSiteid());
	}

	@Override
	public void requestInterstitial(Activity activity, HashMap<String, String> targets) {
		AdLog.debug(TAG(), "requestInterstitial");
		activityRef = new SoftReference<Activity>(activity);
		mInterstitialRequested = true;
		mAdMarvelAd = null;
		adMarvelInterstitialAds = new AdMarvelInterstitialAds(activity, mInterstitialListener);
		adMarvelInterstitialAds.requestNewInterstitialAd(targets, mAdPlacement.getPubid(), mAdPlacement.getSiteid());
	}

	@Override
	public void startActivity(Activity activity) {}

	@Override
	public void stopActivity(Activity activity) {}
}
