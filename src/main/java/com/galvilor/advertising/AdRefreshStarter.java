/*
 * Starts the manager's periodic ad refresh from a background task. startTimer cancels any existing
 * Timer and stores a new one on the manager. It then schedules a RefreshTimerTask bound to this
 * starter, first after TIMER_START_DELAY and then every 5000 ms. Each tick calls refreshAllAds.
 */
package com.galvilor.advertising;

import android.os.AsyncTask;

import java.util.Timer;

/**
 * Attempts to start internal refresh timer.
 * @note: Java timer is run on the background thread.
 *
 */
final class AdRefreshStarter extends AsyncTask
{
	/**
	 * Package-private so that RefreshTimerTask can reach the manager through this starter.
	 */
	final PsmAdManager adManager;
	// ----------------------------------------------------------------------------------------------------------
	private AdRefreshStarter(final PsmAdManager adManager)
	{
		super();
		this.adManager = adManager;
	}
	// ----------------------------------------------------------------------------------------------------------
	AdRefreshStarter(final PsmAdManager adManager, byte unused)
	{
		this(adManager);
	}
	// ----------------------------------------------------------------------------------------------------------
	private String startTimer()
	{
		// Internal ad refresh will be triggered by Java timer.
		try 
		{
			// The old timer is cancelled first so repeated starts leave only one timer refreshing
			// ads.
			if (adManager._timer != null)
			{
				adManager._timer.cancel();
			}
			adManager._timer = new Timer();
			adManager._timerTask = new RefreshTimerTask(this);
			adManager._timer.schedule(adManager._timerTask, adManager.TIMER_START_DELAY, 5000L);
		}
		catch(Exception ex)
		{
			// No log call.
		}
		
		// The result is always null, and any exception from scheduling is swallowed without
		// notice.
		return null;
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	protected final Object doInBackground(final Object... urls)
	{
		return startTimer();
	}
	// ----------------------------------------------------------------------------------------------------------
}
