/*
 * Routes interstitial ads to VunglePub's static API and has no banner: getProxiedView returns null
 * and requestAd does nothing. The activity constructor initialises VunglePub with the placement's
 * siteid. requestInterstitial only stores the activity and sets mInterstitialRequested, readiness
 * is VunglePub.isVideoAvailable(), and displayInterstitial shows a video only when one is
 * available and the placement is not paused. pause and resume notify VunglePub before the base
 * class.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.vungle.sdk.VunglePub;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ProxyVunglePub extends BaseAdProxy {

	private VunglePub.EventListener mAdListener = new VungleEventListener(this);
	private static int instanceId = 0;
	private String _tag;

	public ProxyVunglePub(Activity activity, AdPlacement placement) {
		super(activity, placement);
		// With a null placement neither the counter nor VunglePub.init runs; init failures are
		// logged, not rethrown.
		if (placement != null) {
			instanceId++;
			try {
				VunglePub.init(activity, mAdPlacement.getSiteid());
			} catch(Exception e) {
			    TAG();
			    AdLog.printStackTrace(e);
	        }
		}
	}

	public ProxyVunglePub(Context context, AdPlacement placement, AdView view) {
		super(context, placement, view);
		instanceId++;
	}

	@Override
	protected String TAG() {
	    if (_tag == null) {
	        _tag = "ProxyVunglePub-" + instanceId;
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
			
			activityRef = new SoftReference(activity);
			if (VunglePub.isVideoAvailable()) {
				// The listener and back-button setting are applied right before each display.
				VunglePub.setEventListener(mAdListener);
				VunglePub.setBackButtonEnabled(false);
				VunglePub.displayAdvert();
				// Cleared only when a video was shown; if none is available, the request stays
				// pending.
				mInterstitialRequested = false;
			}
		} catch(Throwable t) {
			TAG();
			AdLog.printStackTrace(t);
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
		boolean result = VunglePub.isVideoAvailable();
		AdLog.debug(TAG(), "isInterstitialReady " + result);
		if (!result) {
			// When no video is available, logPermissionCheck runs on every call.
			logPermissionCheck(getContext());
		}
		return result;
	}

	@Override
	public void pause() {
		VunglePub.onPause();
		super.pause();
	}

	@Override
	public void requestAd(HashMap params) {
	}

	@Override
	public void requestInterstitial(Activity activity, HashMap params) {
		AdLog.debug(TAG(), "requestInterstitial");

		if (AdLog.getInstance().isLoggable(Log.INFO)) {
			String siteid = mAdPlacement.getSiteid();
			AdLog.debug(TAG(), "siteid=" + siteid);
		}
		activityRef = new SoftReference(activity);

		mInterstitialRequested = true;
	}

	@Override
	public void resume() {
		VunglePub.onResume();
		super.resume();
	}

	@Override
	public void startActivity(Activity activity) {
	}

	@Override
	public void stopActivity(Activity activity) {
	}

	private void resetPlacement() {
		// Defined strings only show the no-joy toast; otherwise a campaign name from getReset
		// resets those interstitials through PlacementManager, or else only this placement is
		// reset with the current time.
		if (mAdPlacement.areStringsDefined()) {
			mAdPlacement.showNoJoyToast(getContext());
		} else {
			String inc_camp = mAdPlacement.getReset();
			if (inc_camp != null) {
				PlacementManager.getInstance().resetInterstitials(getContext(), inc_camp);					
			} else {	// just reset this one
				mAdPlacement.reset(getContext(), System.currentTimeMillis());
			}
		}
	}

}
