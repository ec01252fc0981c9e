// Stand-in for the Smaato SDK's interstitial listener (com.smaato.soma.interstitial.InterstitialAdListener).
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
	void onFailedToLoadAd();
	void onReadyToShow();
	void onWillClose();
	void onWillOpenLandingPage();
	void onWillShow();
}
