// Stand-in for the AdColony SDK's rewarded video (com.jirbo.adcolony.AdColonyV4VCAd). The ad
// service is not rebuilt and can't be reached, so no video is ever ready.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
	final String zoneId;
	AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) { this.zoneId = zoneId; }

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public boolean isReady() { return false; }

	public void show() {
	}
}
