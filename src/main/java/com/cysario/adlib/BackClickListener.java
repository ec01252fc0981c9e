/*
 * Sends a click on the attached view one page back in the activity's web view history.
 */
package com.cysario.adlib;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final AdActivity activity;
	
	BackClickListener(AdActivity adActivity) { activity = adActivity; }
	
	public final void onClick(View v) { activity.webview.goBack(); }
}
