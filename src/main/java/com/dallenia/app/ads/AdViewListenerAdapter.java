/*
 * Receives the CysaRio AdView callbacks for one SM_CysaRioAdView and logs each one at level 6. The
 * click, receive and request-failure callbacks also invoke a method on the view's AdListener2, but
 * only while mListener is non-null. Events that arrive before setAdListener are therefore only
 * logged.
 */
package com.dallenia.app.ads;

import android.view.View;

import com.lanrerex.integration.logging.Logger;
import com.cysario.adlib.AdView;

import java.util.HashMap;

final class AdViewListenerAdapter implements AdView.AdViewListener {
    final SM_CysaRioAdView adView;
    
    AdViewListenerAdapter(SM_CysaRioAdView adView) {
        this.adView = adView;
    }

    @Override
    public final boolean onAdClicked(AdView adView2, String adSource) {
        Logger.logInfo(6, "onAdClicked called: %s", adSource);
        if ( adView.mListener!= null) {
            AdViewHandle handle = new AdViewHandle(adView, (byte) 0);
            adView.mListener.onAdLoaded();
        }
        // Always returns false, whatever the ad source.
        return false;
    }

    @Override
    public final void onAdReceived(AdView view) {
        Logger.logInfo(6, "onAdReceived");
        if (adView.mListener != null)
        {
            AdViewHandle handle = new AdViewHandle(adView, (byte) 0);
            adView.mListener.onAdFailed();
        }
    }

    @Override
    public final void onAdRequestFailed(AdView view, int errCode, String errMsg) {
        Logger.logInfo(6, "onAdRequestFailed: %d %s", errCode, errMsg);
        if (adView.mListener != null) {
            AdViewHandle handle = new AdViewHandle(adView, (byte) 0);
            // Translates the library error code through the view's static mapping before the
            // listener is called.
            SM_CysaRioAdView.mapErrorCode(errCode);
            adView.mListener.onAdClosed();
        }
    }

    @Override
    public final void onAdRequested(AdView view) {
        // Hides the ad view on every request; loadAd makes it visible again only when given a
        // non-null request.
        view.setVisibility(View.GONE);
        Logger.logInfo(6, "onAdRequested");
    }

    @Override
    public final void onSetTargetParams(AdView view, HashMap targetParams) {
        Logger.logInfo(6, "onSetTargetParams called");
    }
}
