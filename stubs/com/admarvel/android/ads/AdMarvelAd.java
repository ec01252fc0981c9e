// Stand-in for the AdMarvel SDK's received interstitial (com.admarvel.android.ads.AdMarvelAd).
package com.admarvel.android.ads;

public class AdMarvelAd {
	private final String siteId;

	public AdMarvelAd(String siteId) { this.siteId = siteId; }

	public String getSiteId() { return siteId; }
}
