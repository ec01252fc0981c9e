/*
 * Click handler that moves the activity's WebView one step forward in its history.
 */
package com.cysario.adlib;

import android.view.View;

final class ForwardButtonListener implements android.view.View.OnClickListener {

	final AdActivity activity;

	ForwardButtonListener(AdActivity adActivity) 
	{
		this.activity = adActivity;
	}
	@Override
	public final void onClick(View view) 
	{
		activity.webview.goForward();
	}
}
