/*
 * Shows ads from a web-based ad server in a WebView, which the three-argument constructor creates
 * and sets up with JavaScript, DOM storage, app cache and database access. That WebView is handled
 * by the PSM client classes. requestAd logs, broadcasts and tracks the request, then hands it to
 * PsmAdRequest on a new thread. Interstitial methods do nothing, and isInterstitialReady always
 * returns false.
 */
package com.cysario.adlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;

public class ProxyPsmAdServer extends BaseAdProxy  {
	private static int instanceId = 0;
	WebView mAdView;
	private String _tag;
	
	public ProxyPsmAdServer(Activity activity, AdPlacement placement) {
		super(activity, placement);
	}

	public ProxyPsmAdServer(Context context, AdPlacement placement, AdView publicView) {
		super(context, placement, publicView);
		instanceId++;
		// Only this constructor creates the WebView; instances made with the Activity constructor
		// return null from getProxiedView.
		mAdView=new PsmWebView(this, context);
		mAdView.setFocusable(false);
		mAdView.setFocusableInTouchMode(false);
		mAdView.getSettings().setJavaScriptEnabled(true);
		mAdView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		mAdView.getSettings().setDomStorageEnabled(true);
		mAdView.getSettings().setAppCacheEnabled(true);
		mAdView.getSettings().setDatabaseEnabled(true);
		mAdView.setWebViewClient(new PsmWebViewClient(this));
		mAdView.setWebChromeClient(new PsmWebChromeClient(this));
	}
	
	@Override
	protected String TAG() { 
		if (_tag==null)
			_tag="ProxyPsmAdServer-"+instanceId; 
		return _tag; 
	}
	
	@Override
	public void destroy() {
		AdLog.debug(TAG(), "destroy");
		if (mAdView!=null) {
			// Release the WebView's resources, then drop the reference.
			mAdView.destroy();
			mAdView=null;
		}
	}
	
	@Override
	public void displayInterstitial(Activity activity) {}
	
	@Override
	public View getProxiedView() { return mAdView; }
	
	@Override
	public void invalidate() {
		if(mAdView!=null)	mAdView.invalidate();
	}
	
	@Override
	public boolean isInterstitialReady() { return false; }
	
	@Override
	public void requestAd(HashMap<String, String> targets) {
		AdLog.debug(TAG(), "requestAd");
		try {
			if (AdLog.getInstance().isLoggable(Log.INFO)) AdLog.debug(TAG(), "siteid="+mAdPlacement.getSiteid());
			logTargetParams(targets);
			mAdPlacement.sendBroadcast(getContext(), "com.cysario.adlib.adview.requested", null);
			AdEventTracker.trackEvent(getContext(), mAdPlacement, "request", targets, null);
			// Each call starts its own thread, so requestAd returns before the ad is fetched.
			Thread t=new Thread(new PsmAdRequest(this, targets));
			t.start();
		} catch (Throwable e) {
			TAG();
			AdLog.logException(e);
		}
	}
	
	@Override
	public void requestInterstitial(Activity activity, HashMap<String, String> targets) {}

	@Override
	public void startActivity(Activity activity) {}

	@Override
	public void stopActivity(Activity activity) {}
	
    /**
     * Reads until readLine returns null and joins the lines without separators, so "a\nb" becomes
     * "ab"; an IOException passes to the caller.
     */
    static String readAll(BufferedReader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

}
