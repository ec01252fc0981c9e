// Stand-in for the Google Mobile Ads SDK's interstitial (com.google.ads.InterstitialAd). The ad
// service is not rebuilt and can't be reached, so every load ends in NO_FILL and nothing is ever
// ready to show.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private AdListener listener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public boolean isReady() { return false; }

	public void show() {
	}
}
