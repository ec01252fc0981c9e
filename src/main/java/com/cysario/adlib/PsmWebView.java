/*
 * WebView for PSM ads that hands itself to AdActivity.onPauseWebview when it leaves the window,
 * before the framework's own detach handling runs.
 */
package com.cysario.adlib;

import android.content.Context;
import android.webkit.WebView;

final class PsmWebView extends WebView
{
	final ProxyPsmAdServer server;

	/**
	 * @param context
	 */
	public PsmWebView(ProxyPsmAdServer server, Context context) {
		super(context);
		this.server = server;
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
