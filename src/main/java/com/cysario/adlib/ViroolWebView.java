/*
 * WebView for the ProxyVirool owner that hands itself to AdActivity.onPauseWebview when it leaves
 * the window, before the framework's detach handling runs.
 */
package com.cysario.adlib;

import android.content.Context;
import android.webkit.WebView;

final class ViroolWebView extends WebView
{
	final ProxyVirool owner;

	/**
	 * @param context
	 */
	public ViroolWebView(ProxyVirool owner, Context context) {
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
