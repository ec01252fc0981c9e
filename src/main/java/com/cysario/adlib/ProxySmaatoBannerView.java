/*
 * Adapts Smaato's BannerView and Interstitial to the BaseAdProxy contract. The three-argument
 * constructor builds a banner view on the application context and attaches the banner and state
 * listeners; the two-argument constructor leaves mAdView null, so requestAd then only logs a
 * warning. requestAd copies the placement's publisher and adspace ids, the location and the params
 * map into the view's settings before an asynchronous load. requestInterstitial builds a new
 * Interstitial on each call with the same ids, and displayInterstitial shows it and then discards
 * it, so each display needs a fresh request.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.internal.statemachine.BannerState;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

import java.util.HashMap;

public class ProxySmaatoBannerView extends BaseAdProxy {

	BannerView mAdView;
	Interstitial mAdInterstitial;
	boolean mIsReady = false;
	long interstitial_displayed = 0;
	/**
	 * Field initialisers run before either constructor body, so these listeners exist when the
	 * banner view is built; each one receives this proxy.
	 */
	private BannerStateListener mBannerStateListener = new SmaatoBannerStateListener(this);
	private AdListenerInterface mBannerListener = new SmaatoAdListener(this);
	private InterstitialAdListener mInterstitialListener = new SmaatoInterstitialListener(this);
	/**
	 * Shared by all instances and incremented only by the three-argument constructor; TAG reads it
	 * on first use, so two proxies built before either calls TAG both get the suffix "-2" when
	 * counting starts at 0.
	 */
	private static int instanceId = 0;
	private String _tag;

	public ProxySmaatoBannerView(Activity activity, AdPlacement placement) {
		super(activity, placement);
	}

	public ProxySmaatoBannerView(Context context, AdPlacement placement, AdView view) {
		super(context, placement, view);
		instanceId++;
		// Debugger mode is a static setting, so the most recently constructed proxy decides it: 1
		// when AdLog logs INFO, otherwise 0.
		if (AdLog.getInstance().isLoggable(Log.INFO)) {
			Debugger.setDebugMode(1);
		} else {
			Debugger.setDebugMode(0);
		}
		mAdView = new BannerView(context.getApplicationContext());
		mAdView.addAdListener(mBannerListener);
		mAdView.setBannerStateListener(mBannerStateListener);
	}

	@Override
	protected String TAG() {
	    if (_tag == null) {
	        _tag = "ProxySmaatoBannerView-" + instanceId;
	    }
	    return _tag;
	}

	@Override
	public void displayInterstitial(Activity activity) {
		AdLog.debug(TAG(), "displayInterstitial");

		try {
			if (mAdPlacement.ispaused_until(activity))
			{
				if (AdLog.getInstance().isLoggable(Log.INFO)) {
					AdLog.warn(TAG(),"mAdPlacement.ispaused_until() is true");
				}
				return;
			}
			// With no earlier requestInterstitial this reference is null; the resulting exception
			// is caught below and only printed.
			mAdInterstitial.show();
			
			mInterstitialRequested = false;

			// Dropping the interstitial makes isInterstitialReady fall back to mIsReady, which is
			// cleared to false on the next line.
			mAdInterstitial = null;
			mIsReady = false;

		} catch(Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public View getProxiedView() {
		return mAdView;
	}

	@Override
	public void invalidate() {
		if (mAdView != null) {
			mAdView.invalidate();
		}
	}

	@Override
	public boolean isFullScreen() {
		if (mAdView != null && mAdView.getBannerState().getCurrentState() == BannerState.State.STATE_BANNEREXPANDED) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInterstitialReady() {
		AdLog.debug(TAG(), "isInterstitialReady " + mIsReady);
		// A live interstitial reports its own readiness; mIsReady only answers when none exists.
		return mAdInterstitial != null? mAdInterstitial.isInterstitialReady() : mIsReady;
	}

	@Override
	public void requestAd(HashMap params) {
		AdLog.debug(TAG(), "requestAd");

		if (mAdView != null) {
		// Ids default to 0: a null, negative or non-numeric string leaves 0, e.g. "-7" is reset to
		// 0 and "abc" throws before assignment; the 0 is still written to the settings.
		int pub_id = 0;
			try {
				String pubid = mAdPlacement.getPubid();
				if (pubid != null) {
					pub_id = Integer.parseInt(pubid);
				}
				if (pub_id <= 0) {
					pub_id = 0;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		int site_id = 0;
		try {
			String siteid = mAdPlacement.getSiteid();
			if (siteid != null) {
				site_id = Integer.parseInt(siteid);
			}
			if (site_id <= 0) {
				site_id = 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		if (AdLog.getInstance().isLoggable(Log.INFO)) {
			AdLog.debug(TAG(), "pubid=" + pub_id);
			AdLog.debug(TAG(), "siteid=" + site_id);
		}

		mAdView.getAdSettings().setPublisherId(pub_id);
		mAdView.getAdSettings().setAdspaceId(site_id);

		// The fix's string form is added to params, so the logging and tracking below include it.
		GeoFix loc = LocationProvider.getLocation(getContext()); 
		if (loc != null)
		{
			String latitude = loc.getLatitude();
			String longitude = loc.getLongitude();
			params.put("GEOLOCATION", loc.toString());

			if (latitude != null && longitude != null) {
				mAdView.getUserSettings().setLatitude(Double.parseDouble(latitude));
				mAdView.getUserSettings().setLongitude(Double.parseDouble(longitude));
			}
		}
		if (params.containsKey("KEYWORDS")) {
		// join keywords so that "advice category sports" = "advice,category,sports"
			StringBuilder keywords = new StringBuilder();
			// Splitting on single spaces keeps empty entries, so "a  b" becomes "a,,b".
			for (String keyword : ((String)params.get("KEYWORDS")).split(" ")) {
				if (keywords.length() > 0) {
					keywords.append(",");
				}
				keywords.append(keyword);
			}
			mAdView.getUserSettings().setKeywordList(keywords.toString());
		}
		if (params.containsKey("GENDER")) {
			// Only the first letter decides, case-insensitively: "Male" gives MALE, "F" gives
			// FEMALE, and anything else leaves the gender as it was.
			String gender = ((String)params.get("GENDER")).toLowerCase();
			if (gender.startsWith("m")) {
				mAdView.getUserSettings().setUserGender(UserSettings.Gender.MALE);
			} else if (gender.startsWith("f")) {
				mAdView.getUserSettings().setUserGender(UserSettings.Gender.FEMALE);
			}
		}
		if (params.containsKey("AGE")) {
			int age = DensityUtil.parseAge((String)params.get("AGE"));
			mAdView.getUserSettings().setAge(age);
		}

		boolean customBannerSize = false;
		// Each valid "WxH" entry overwrites the previous one, so the last one wins: "320x50,
		// 728x90" sets 728 by 90. Entries without 'x' or with a zero side are skipped, and a
		// non-numeric side stops the loop while keeping sizes already set.
		if (params.containsKey("ADSIZES")) {
			try {
				String[] sizes = ((String)params.get("ADSIZES")).split(",");
				for (String size : sizes) {
					size = size.trim();
					int x = size.indexOf('x');
					if (x != -1) {
						String width = size.substring(0, x);
						String height = size.substring(x + 1);
						int w = Integer.parseInt(width);
						int h = Integer.parseInt(height);
						if (w != 0 && h != 0) {
							mAdView.getAdSettings().setBannerWidth(w);
							mAdView.getAdSettings().setBannerHeight(h);
							customBannerSize = true;
						}
					}
				}
			} catch(Exception e) {
				TAG();
				AdLog.printStackTrace(e);
			}
		}

		logTargetParams(params);
		mAdPlacement.sendBroadcast(getContext(), "com.cysario.adlib.adview.requested", null);
		AdEventTracker.track(getContext(), mAdPlacement, "request", params, null);

		// The SDK's scaling stays on only when no explicit banner size was applied.
		mAdView.setScalingEnabled(!customBannerSize);
		mAdView.asyncLoadNewBanner();

		} else {
			AdLog.warn(TAG(), "requestAd, mAdView == null");
		}
	}

	@Override
	public void requestInterstitial(Activity activity, HashMap params) {
		AdLog.debug(TAG(), "requestInterstitial");

		try {
		// All parsing shares one try, so a non-numeric pubid or siteid skips the whole request and
		// leaves mInterstitialRequested unchanged; negative ids become 0.
		int pub_id = 0;
			String pubid = mAdPlacement.getPubid();
			if (pubid != null) {
				pub_id = Integer.parseInt(pubid);
			}
			if (pub_id <= 0) {
				pub_id = 0;
			}
		int site_id = 0;
			String siteid = mAdPlacement.getSiteid();
			if (siteid != null) {
				site_id = Integer.parseInt(siteid);
			}
			if (site_id <= 0) {
				site_id = 0;
			}

		if (AdLog.getInstance().isLoggable(Log.INFO)) {
			AdLog.debug(TAG(), "pubid=" + pub_id);
			AdLog.debug(TAG(), "siteid=" + site_id);
		}

		// Readiness is cleared before the replacement interstitial starts loading, and any
		// previous interstitial is simply dropped.
		mIsReady = false;
		mAdInterstitial = new Interstitial(activity);
		mAdInterstitial.setInterstitialAdListener(mInterstitialListener);
		mAdInterstitial.getAdSettings().setPublisherId(pub_id);
		mAdInterstitial.getAdSettings().setAdspaceId(site_id);
		mAdInterstitial.asyncLoadNewBanner();
		mInterstitialRequested = true;

		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startActivity(Activity activity) {
	}

	@Override
	public void stopActivity(Activity activity) {
	}
}
