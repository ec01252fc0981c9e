package com.cysario.adlib;

import android.view.View;

final class NavHideRunnable implements Runnable
{
	final AdActivity activity;
	
	NavHideRunnable(final AdActivity activity)
	{
		this.activity=activity;
	}
	
	/**
	 * While progress is still showing, the hide is retried after 3000 ms; otherwise the nav
	 * actions are hidden.
	 */
	@Override
	public final void run()
	{
		// could have timed out before got the progress hide so check progress 
		if  (this.activity.progress != null && this.activity.progress.getVisibility() == View.VISIBLE)
		{
			// reset nav hiding until we get progress hidden again;
			if (this.activity.mHandler != null)
				this.activity.mHandler.postDelayed(this.activity.mHideNavActionsRunnable, 3000);
		} else {
			DensityUtil.hideView(this.activity.navactions,null);
		}
	}
}
