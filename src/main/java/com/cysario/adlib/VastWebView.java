/*
 * WebView for VAST tag ads that hands itself to AdActivity.onPauseWebview when it leaves the
 * window, before the framework's own detach handling runs.
 */
package com.cysario.adlib;

import android.content.Context;
import android.webkit.WebView;

final class VastWebView extends WebView
{
	final ProxyVastTags owner;

	/**
	 * @param context
	 */
	public VastWebView(ProxyVastTags owner, Context context) {
		super(context);
		this.owner = owner;
    }

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected final void onDetachedFromWindow() {
		AdActivity.onPauseWebview(this);
		super.onDetachedFromWindow();
	}
}
