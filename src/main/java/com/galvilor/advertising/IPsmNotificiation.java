package com.galvilor.advertising;

/**
 * Callbacks raised for an IPsmAd on request, click, impression and error, each given that ad.
 */
public abstract interface IPsmNotificiation {
    public abstract void onRequest(IPsmAd adView);
    public abstract boolean onClick(IPsmAd adView, String clickURL);
	public abstract void onImpression(IPsmAd adView);

	public abstract void onError(IPsmAd adView, String reason);
}
