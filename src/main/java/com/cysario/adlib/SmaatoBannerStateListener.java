/*
 * Links the banner's landing-page events to the parent ad view. Opening a landing page pauses it,
 * and closing the page requests a fresh ad.
 */
package com.cysario.adlib;

import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BaseView;

final class SmaatoBannerStateListener implements BannerStateListener 
{
	final ProxySmaatoBannerView owner;
	SmaatoBannerStateListener(ProxySmaatoBannerView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onWillCloseLandingPage(BaseView view) {
		AdLog.info(this.owner.TAG(), "onWillCloseLandingPage - smaato");
		this.owner.mAdViewParent.requestNewAd();
	}
	@Override
	public final void onWillOpenLandingPage(BaseView view) {
		AdLog.info(this.owner.TAG(), "onWillOpenLandingPage - smaato");
		this.owner.mAdViewParent.pause();	
	}
}
