// Stand-in for the Google Mobile Ads SDK's DFP banner view (com.google.ads.doubleclick.DfpAdView).
// The ad service is not rebuilt and can't be reached: an empty view whose every load ends in
// NO_FILL, so the CysaRio proxy rolls over to the placement's next network.
package com.google.ads.doubleclick;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;

public class DfpAdView extends View implements Ad {
	private AdListener listener;

	public DfpAdView(Activity activity, AdSize[] sizes, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) listener.onFailedToReceiveAd(DfpAdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() { listener = null; }
}
