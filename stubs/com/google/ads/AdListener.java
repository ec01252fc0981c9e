// Stand-in for the Google Mobile Ads SDK's listener (com.google.ads.AdListener): the callbacks the
// CysaRio DFP listeners implement.
package com.google.ads;

public interface AdListener {
	void onDismissScreen(Ad ad);
	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);
	void onLeaveApplication(Ad ad);
	void onPresentScreen(Ad ad);
	void onReceiveAd(Ad ad);
}
