/*
 * Checks the placement's ad proxy once per run for a ready interstitial, notifying both listeners
 * and broadcasting when it is ready. Otherwise it reposts the placement's ready runnable or
 * reports failure.
 */
package com.cysario.adlib;

import android.content.Context;

final class InterstitialReadyChecker implements Runnable {
	
	final AdPlacement placement;

	InterstitialReadyChecker(AdPlacement placement) {
		this.placement = placement;
	}

	public final void run() {
		
		if(placement.adproxy == null) {
			return;
		}
			
		if(placement.adproxy.isInterstitialReady()) {
			if(placement.mListener != null)
				placement.mListener.onInterstitialReady(placement);
			if(placement.mUserListener != null)
				placement.mUserListener.onInterstitialReceived();
			placement.sendBroadcast((Context)placement.contextRef.get(), "com.cysario.adlib.interstitial.received", null);
		}
		else
		if(placement.runnableCount < 60 && placement.adproxy.isInterstitialRequested()) {
			// Retries once a second while the request is pending, at most 60 times from when
			// runnableCount was zero, so this waits about a minute.
			placement.mHandler.postDelayed(placement.mReadyRunnable, 1000);
			placement.runnableCount++;
		} else {
			if(placement.mListener != null)
				placement.mListener.onInterstitialRequestFailed(placement, 10015, null);
			if(!placement.network.equals("admarvel"))
				placement.sendBroadcast((Context)placement.contextRef.get(), "com.cysario.adlib.interstitial.request.failed", null);
			// On failure the listener gets code 10015, and no broadcast is sent for admarvel.
			// Dropping the proxy makes later runs return at once.
			placement.adproxy = null;
		}
	}
}
