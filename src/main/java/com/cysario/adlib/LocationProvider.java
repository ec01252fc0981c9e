package com.cysario.adlib;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known device position for ad targeting, or null when none is known or allowed.
 */
final class LocationProvider {
	static GeoFix getGeoFix(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) return new GeoFix(l);
			}
		} catch (SecurityException e) {
			AdLog.logException(e);
		}
		return null;
	}

	static GeoFix getLocation(Context context) { return getGeoFix(context); }
}
