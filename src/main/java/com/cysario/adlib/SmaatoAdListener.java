/*
 * Routes banner results from the ad SDK to the owning proxy. On success it always broadcasts
 * "received", then shows the ad unless the placement is paused. On failure it broadcasts the error
 * code and message, then either requests a rollover ad or reports the failure to the parent.
 */
package com.cysario.adlib;

import android.util.Log;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;

import java.util.HashMap;

final class SmaatoAdListener implements AdListenerInterface 
{
	final ProxySmaatoBannerView owner;
	SmaatoAdListener(ProxySmaatoBannerView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner) {
		if (banner.getErrorCode() == ErrorCode.NO_ERROR)
		{
			AdLog.info(this.owner.TAG(), "onReceiveAd - smaato");

			// The "received" broadcast goes out before the pause check, so listeners hear about
			// ads that are then ignored.
			this.owner.mAdPlacement.sendBroadcast(this.owner.getContext(), "com.cysario.adlib.adview.received", null);
			
			if (this.owner.mAdPlacement.ispaused()) {
				if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.debug(this.owner.TAG(), "isPaused=true, ignoring ad");
				return;
			}

			// A null mAdView only logs an error; no timestamp is stored and the parent is not
			// resumed.
			if (this.owner.mAdView != null)
			{
				this.owner.mAdPlacement.setTimestamp(System.currentTimeMillis());
				this.owner.mAdViewParent.resumeAdView(true);		
			} else {
				AdLog.error(this.owner.TAG(), "ad was null");
			}
		}
		else 
		{
			AdLog.error(this.owner.TAG(), "onReceiveAd - smaato");
			AdLog.error(this.owner.TAG(), "errorcode=" + banner.getErrorCode());
			AdLog.error(this.owner.TAG(), "error message=" + banner.getErrorMessage());		
		
			// Under the keys "1l-error-code" and "1l-error-message", the error code is stored as
			// the enum itself, not as its ordinal.
			HashMap<String, Object> broadcastProperties = new HashMap<String, Object>();
			broadcastProperties.put("1l-error-code", banner.getErrorCode());
			broadcastProperties.put("1l-error-message", banner.getErrorMessage());
		
			this.owner.mAdPlacement.sendBroadcast(this.owner.getContext(), "com.cysario.adlib.adview.request.failed", broadcastProperties);

			// A rollover id means another source can be tried, so requestAd(false) runs instead of
			// requestFailed, unless the placement is paused.
			if (this.owner.mAdPlacement.getRolloverId() != null)
			{
				if (this.owner.mAdPlacement.ispaused()) {
					if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.debug(this.owner.TAG(), "isPaused=true, do not request rollover ad");
					return;
				}
				this.owner.mAdViewParent.requestAd(false);			
			} else {
				// The parent receives the enum's ordinal, so reordering ErrorCode changes the
				// number it sees.
				this.owner.mAdViewParent.requestFailed(banner.getErrorCode().ordinal(), banner.getErrorMessage());
			}
		}
	}
}
