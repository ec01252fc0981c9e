/*
 * Tells the ad's JavaScript bridge that a native call has finished by running
 * psm_mraid_bridge.nativeCallComplete with the given content in the given WebView.
 */
package com.galvilor.advertising;

import android.webkit.WebView;

final class NativeCallCompleteRunnable implements Runnable {
    private final PsmAdView adView;
    private final WebView   webView;
    private final String    content;
// ----------------------------------------------------------------------------------------------------------
    NativeCallCompleteRunnable(PsmAdView adView, WebView webView, String content) {
        this.adView   = adView;
        this.webView  = webView;
        this.content  = content;
    }
// ----------------------------------------------------------------------------------------------------------
    @Override
    public final void run() {
        // The content is placed inside single quotes as-is, so it must not contain a quote or a
        // backslash.
        webView.loadUrl("javascript:psm_mraid_bridge.nativeCallComplete('" + content + "');");
    }
// ----------------------------------------------------------------------------------------------------------
}
