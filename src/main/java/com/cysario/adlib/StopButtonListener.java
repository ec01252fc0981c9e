/*
 * Click handler that halts the current load in the activity's WebView.
 */
package com.cysario.adlib;

import android.view.View;

final class StopButtonListener implements android.view.View.OnClickListener {

	final AdActivity activity;

	StopButtonListener(AdActivity adActivity) 
	{
		this.activity = adActivity;
	}
	@Override
	public final void onClick(View view) 
	{
		activity.webview.stopLoading();
	}
}
