/*
 * Delivers an "Error on URL load." callback to an ad's listener on the UI thread. doInBackground
 * just passes the first ad through. onPostExecute calls onError only when the ad has a
 * notification listener.
 */
package com.galvilor.advertising;

import android.os.AsyncTask;

/**
 * Ad content download Error notification.
 *
 */
final class AdErrorNotifyTask extends AsyncTask<IPsmAd, Void, IPsmAd> 
{
	private final PsmAdManager adManager;
	// ----------------------------------------------------------------------------------------------------------
	AdErrorNotifyTask(final PsmAdManager adManager) 
	{
		super();
		this.adManager = adManager;
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected final IPsmAd doInBackground(IPsmAd... urls)
	{
		// The caller must pass at least one ad to execute; only the first one is notified.
		return urls[0];
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	// Notify the ad's listener in UI thread.
	protected final void onPostExecute(IPsmAd ad) 
	{
		if(ad.getNotification() != null)
		{
			ad.getNotification().onError(ad,"Error on URL load.");
		}
	}
	// ----------------------------------------------------------------------------------------------------------
}
