// Stand-in for the Google Mobile Ads SDK's request (com.google.ads.AdRequest): holds the
// targeting the DFP proxy sets; the ad service is not rebuilt.
package com.google.ads;

import android.location.Location;

import com.google.ads.doubleclick.DfpExtras;

public class AdRequest {
	public enum ErrorCode { NO_FILL }
	public enum Gender { MALE, FEMALE }

	Location location;
	Gender gender;
	DfpExtras extras;

	public void setLocation(Location location) { this.location = location; }

	public void setGender(Gender gender) { this.gender = gender; }

	public void setNetworkExtras(DfpExtras extras) { this.extras = extras; }
}
