// Stand-in for the AdMarvel SDK's interstitials (com.admarvel.android.ads.AdMarvelInterstitialAds).
// The ad service is not rebuilt and can't be reached: every request fails with NO_AD_FOUND, so
// there is never an ad to display.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {
	/** The interstitial callbacks the CysaRio listener implements. */
	public interface AdMarvelInterstitialAdListener {
		void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity);
		void onAdmarvelActivityLaunched(AdMarvelActivity activity);
		void onClickInterstitialAd(String clickUrl);
		void onCloseInterstitialAd();
		void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, int errorCode, AdMarvelUtils.ErrorReason reason);
		void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad);
		void onRequestInterstitialAd();
	}

	private final AdMarvelInterstitialAdListener listener;

	public AdMarvelInterstitialAds(Context context, AdMarvelInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void requestNewInterstitialAd(Map<String, ?> targets, final String partnerId, String siteId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRequestInterstitialAd();
				listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, partnerId, 204, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
			}
		});
	}

	public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, String publisherId, AdMarvelAd ad) {
	}
}
