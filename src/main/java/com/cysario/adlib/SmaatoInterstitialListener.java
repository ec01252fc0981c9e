/*
 * Tracks an interstitial's lifecycle on the owning proxy. onReadyToShow sets mIsReady, onWillShow
 * stamps interstitial_displayed, and onWillClose reports how long the ad was open. A load failure
 * broadcasts the failure and clears the request state.
 */
package com.cysario.adlib;

import com.smaato.soma.interstitial.InterstitialAdListener;

import java.util.HashMap;

final class SmaatoInterstitialListener implements InterstitialAdListener 
{
	final ProxySmaatoBannerView owner;
	SmaatoInterstitialListener(ProxySmaatoBannerView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onFailedToLoadAd() {
		AdLog.error(this.owner.TAG(), "onFailedToReceiveAd - smaato");
		try
		{
			HashMap<String, Object> broadcastProperties = new HashMap<String, Object>();
			this.owner.mAdPlacement.sendBroadcast(this.owner.getContext(), "com.cysario.adlib.interstitial.request.failed", broadcastProperties);
			// Clearing the flag and the interstitial lets a later request start fresh. If the
			// broadcast throws, these resets are skipped.
			this.owner.mInterstitialRequested = false;
			this.owner.mAdInterstitial = null;
		}
		catch (Exception e) {
			this.owner.TAG();
			AdLog.printStackTrace(e);
		}
	}
	@Override
	public final void onReadyToShow() {
		AdLog.error(this.owner.TAG(), "onReadyToShow - smaato");
		this.owner.mIsReady = true;
	}
	@Override
	public final void onWillClose() {
		AdLog.error(this.owner.TAG(), "onWillClose - smaato");

		long end = System.currentTimeMillis();
		HashMap<String, Object> broadcastProperties = new HashMap<String, Object>();
		// Milliseconds since onWillShow, narrowed to int. An ad shown at 10000 and closed at 13500
		// gives 3500.
		broadcastProperties.put("1l-open-duration", (int) (end - this.owner.interstitial_displayed));

		this.owner.mAdPlacement.onInterstitialClosed(this.owner.getContext(), broadcastProperties);
	}
	@Override
	public final void onWillOpenLandingPage() {
		AdLog.error(this.owner.TAG(), "onWillOpenLandingPage - smaato");
	}
	@Override
	public final void onWillShow() {
		AdLog.error(this.owner.TAG(), "onWillShow - smaato");
		
		// This must run before onWillClose for the reported open duration to mean anything.
		this.owner.interstitial_displayed = System.currentTimeMillis();
	}
	
	
}
