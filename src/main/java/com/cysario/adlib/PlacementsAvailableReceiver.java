/*
 * Resumes an ad view when placements become available, but only if ads are enabled in app
 * preferences, the view isn't paused and it has no placement yet.
 */
package com.cysario.adlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PlacementsAvailableReceiver extends BroadcastReceiver {

	final AdView view;

	PlacementsAvailableReceiver(AdView view) {
		this.view = view;
	}

	public final void onReceive(Context context, Intent intent) {
		try {
			if(intent != null && intent.getAction().equals("com.cysario.adlib.ACTION_PLACMENTS_AVAILABLE")) {
				AdLog.debug(view.TAG(), "received ACTION_PLACMENTS_AVAILABLE");
				if(AppPrefs.getBoolean(view.getContext(), "ads_enabled") && view.isPaused == false && view.mAdPlacement == null)
					view.resume();
			}
		}
		catch(Exception e) {
			view.TAG();
			// Any exception, such as a null action, is logged and not rethrown.
			AdLog.printStackTrace(e);
		}
	}
}
