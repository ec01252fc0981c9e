/*
 * Handles a click on the ad's close control by collapsing or emptying the view, then broadcasting
 * the close and telling the placement. Setting isClosed makes RotateAdTask delay its next request.
 */
package com.cysario.adlib;

import android.view.View;

final class AdCloseListener implements View.OnClickListener {

	final AdView view;

	AdCloseListener(AdView view) {
		this.view = view;
	}

	public final void onClick(View v) {
		if(!view.isFixedHeight()) {
			if(view.isAdAtTop()) {
				DensityUtil.collapseUp(view, new HideAnimationListener(this));
			}
			else
			{
				DensityUtil.collapseDown(view, new ShowAnimationListener(this));
			}
		}
		else
		{
			view.removeAllViews();
		}
		view.sendBroadcast("com.cysario.adlib.adview.closed", "close");
		view.mAdPlacement.onCloseAd(view.getContext());
		view.isClosed = true;
	}

}
