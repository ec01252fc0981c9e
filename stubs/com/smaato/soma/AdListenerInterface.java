// Stand-in for the Smaato SDK's banner listener (com.smaato.soma.AdListenerInterface).
package com.smaato.soma;

public interface AdListenerInterface {
	void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner);
}
