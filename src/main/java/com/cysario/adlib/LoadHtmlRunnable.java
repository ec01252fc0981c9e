/*
 * Loads the request's response text into the server's ad view as UTF-8 HTML when posted through
 * the parent view.
 */
package com.cysario.adlib;

final class LoadHtmlRunnable implements Runnable
{
	final PsmAdRequest request;
	
	LoadHtmlRunnable(PsmAdRequest request)
	{
		this.request=request;
	}
	
	@Override
	public final void run()
	{
		this.request.server.mAdView.loadData(this.request.responseText, "text/html", "UTF-8");
	}
}
