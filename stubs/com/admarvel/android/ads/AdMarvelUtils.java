// Stand-in for the AdMarvel SDK's shared enums (com.admarvel.android.ads.AdMarvelUtils).
package com.admarvel.android.ads;

public final class AdMarvelUtils {
	public enum ErrorReason { NO_AD_FOUND }
	public enum SDKAdNetwork { ADMARVEL }
}
