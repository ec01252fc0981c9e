/*
 * Click handler that reloads the page; the resulting page events swap refresh and stop back.
 */
package com.cysario.adlib;

import android.view.View;

final class ReloadButtonListener implements android.view.View.OnClickListener {

	final AdActivity activity;

	ReloadButtonListener(AdActivity adActivity) 
	{
		this.activity = adActivity;
	}
	@Override
	public final void onClick(View view) 
	{
		activity.webview.reload();
	}
}
