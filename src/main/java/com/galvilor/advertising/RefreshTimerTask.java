/*
 * Runs on the Timer's own thread and calls refreshAllAds on the manager, which it reaches through
 * the AdRefreshStarter that scheduled it.
 */
package com.galvilor.advertising;

import java.util.TimerTask;

/**
 * Internal Java timer task.
 *
 */
final class RefreshTimerTask extends TimerTask
{
	private final AdRefreshStarter parentTask;
	// ----------------------------------------------------------------------------------------------------------
	RefreshTimerTask(final AdRefreshStarter parentTask)
	{
		super();
		this.parentTask = parentTask;
	}
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public final void run()
	{
		// This runs on the timer thread, not the UI thread.
		parentTask.adManager.refreshAllAds();
	}
}
