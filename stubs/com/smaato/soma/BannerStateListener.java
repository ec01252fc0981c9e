// Stand-in for the Smaato SDK's landing page listener (com.smaato.soma.BannerStateListener).
package com.smaato.soma;

public interface BannerStateListener {
	void onWillCloseLandingPage(BaseView view);
	void onWillOpenLandingPage(BaseView view);
}
