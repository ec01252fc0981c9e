/*
 * WebViewClient for a PsmAdView. After each page loads, it sets the body margin to zero. If MRAID
 * was injected, it also reports INIT completion and sets the state to expanded or default. Load
 * errors set _isLoadError, and every resource request is rewritten by convertToProxyUrl and served
 * through the manager's loadResource. Link clicks go first to the listener, then to the ad view,
 * then to an external ACTION_VIEW intent.
 */
package com.galvilor.advertising;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class PsmWebViewClient extends WebViewClient {
    private final PsmAdView adView;
// ----------------------------------------------------------------------------------------------------------
    PsmWebViewClient(PsmAdView view) {
        super();
        adView = view;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void onPageFinished(WebView view, String url) {

        // This will enforce zero margin removing blank spaces of some creatives.
        adView.loadUrl("javascript:document.body.style.margin = '0px';");

        // The bridge calls only make sense once MRAID script has been injected into the page.
        if (adView._didInjectMRAID) {
            adView.sendNativeCallComplete(view, "INIT");

            // Identity comparison tells the separate expanded WebView apart from the inline one.
            if (view == adView._expandWebView) {
                adView.setState(view, "expanded");
            } else {
                adView.setState(view, "default");
            }
        }
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // Only a flag is set here; nothing else reacts to the error in this client.
        adView._isLoadError = true;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) 
    {
    	// Every request, including subresources, goes through the proxy conversion before the
    	// manager decides what to return.
    	String proxyUrl = adView.convertToProxyUrl(url);
    	return PsmAdManager.getInstance().loadResource(adView, proxyUrl);
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {

        // First, notify any registered listener.
        if (adView._notification == null ||
                !adView._notification.onClick(adView, url)) {

            // did the ad view process the URL?
            boolean processed = adView.processURL(view, url);
            // Reached only when no listener claimed the click and the ad view did not handle the
            // URL.
            if (!processed) {
                // if not, tell the system to invoke the link.
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
                launchBrowser.setData(Uri.parse(url));
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
                if (!(view.getContext() instanceof Activity)) {
                    launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // If no installed app can open the link, the click is silently dropped.
                try {
                    view.getContext().startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {
                    // no installed app handles this link; ignore it.
                }
            }
        }

        // always report the URL as handled.
        return true;
    }
// ----------------------------------------------------------------------------------------------------------
}
