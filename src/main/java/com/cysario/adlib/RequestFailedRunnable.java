/*
 * Reports a failed PSM ad request to the parent view when run. With a rollover id set it requests
 * another ad unless the placement is paused; otherwise it passes the request's error code and
 * response text to requestFailed.
 */
package com.cysario.adlib;

final class RequestFailedRunnable implements Runnable
{
	final PsmAdRequest request;
	
	RequestFailedRunnable(final PsmAdRequest request)
	{
		this.request=request;
	}
	@Override
	public final void run()
	{
		if (this.request.server.mAdPlacement.getRolloverId() != null)
		{
			if (this.request.server.mAdPlacement.ispaused())
			{
				if (AdLog.getInstance().isLoggable(android.util.Log.INFO))
				{
					AdLog.debug("AdRequest", "isPaused=true, do not request rollover ad");
				}
			} else {
				this.request.server.mAdViewParent.requestAd(false);
			}
		} else {
			this.request.server.mAdViewParent.requestFailed(this.request.errorCode, this.request.responseText);
		}
	}
}
