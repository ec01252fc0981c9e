// Stand-in for the Smaato SDK's interstitial (com.smaato.soma.interstitial.Interstitial). The ad
// service is not rebuilt and can't be reached: every load fails and nothing is ever ready.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Interstitial {
	private final AdSettings adSettings = new AdSettings();
	private InterstitialAdListener listener;

	public Interstitial(Activity activity) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) { this.listener = listener; }

	public AdSettings getAdSettings() { return adSettings; }

	public void asyncLoadNewBanner() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onFailedToLoadAd();
			}
		});
	}

	public boolean isInterstitialReady() { return false; }

	public void show() {
	}
}
