// Stand-in for the AdMarvel SDK's banner view (com.admarvel.android.ads.AdMarvelView). The ad
// service is not rebuilt and can't be reached: every request is announced and then fails with
// NO_AD_FOUND, so the CysaRio proxy rolls over to the placement's next network.
package com.admarvel.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View {
	/** The banner callbacks the CysaRio listener implements. */
	public interface AdMarvelViewListener {
		void onClickAd(AdMarvelView view, String adUrl);
		void onClose();
		void onExpand();
		void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason reason);
		void onReceiveAd(AdMarvelView view);
		void onRequestAd(AdMarvelView view);
	}

	private AdMarvelViewListener listener;

	public AdMarvelView(Context context) {
		super(context);
	}

	public void setListener(AdMarvelViewListener listener) { this.listener = listener; }

	public void requestNewAd(Map<String, ?> targets, String partnerId, String siteId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				listener.onRequestAd(AdMarvelView.this);
				listener.onFailedToReceiveAd(AdMarvelView.this, 204, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
			}
		});
	}

	public void destroy() { listener = null; }
}
