/*
 * Holds a reference to one ad view; the byte argument of the package constructor is ignored.
 */
package com.dallenia.app.ads;

final class AdViewHandle {
    final SM_CysaRioAdView view;
    
    private AdViewHandle(SM_CysaRioAdView adView) {
        view = adView;
    }

    AdViewHandle(SM_CysaRioAdView adView, byte marker) {
        this(adView);
    }
}
