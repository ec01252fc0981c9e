/*
 * Delivers a request callback to an ad's listener on the UI thread. doInBackground only passes the
 * first ad through, so that onPostExecute can call onRequest on the main thread. The call happens
 * only when the ad has a notification listener.
 */
package com.galvilor.advertising;

import android.os.AsyncTask;

/**
 * Ad content download request notification.
 * 
 *
 */
final class AdRequestNotifyTask extends AsyncTask<IPsmAd, Void, IPsmAd> 
{
	private final PsmAdManager adManager;
	// ----------------------------------------------------------------------------------------------------------
	AdRequestNotifyTask(final PsmAdManager adManager) 
	{
		super();
		this.adManager = adManager;
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected final IPsmAd doInBackground(final IPsmAd... urls)
	{
		// The caller must pass at least one ad to execute; only the first one is notified.
		return urls[0];
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	// Notify the ad's listener in UI thread.
	protected final void onPostExecute(final IPsmAd ad) 
	{
		if(ad.getNotification() != null)
		{
			ad.getNotification().onRequest(ad);
		}

	}
	// ----------------------------------------------------------------------------------------------------------
}
