package com.cysario.adlib;

import android.location.Location;

/**
 * A device position as sent in ad targeting ("lat,long").
 */
final class GeoFix {
	private final Location location;

	GeoFix(Location location) { this.location = location; }

	Location getLocation() { return location; }
	String getLatitude() { return Double.toString(location.getLatitude()); }
	String getLongitude() { return Double.toString(location.getLongitude()); }

	@Override
	public String toString() { return getLatitude() + "," + getLongitude(); }
}
