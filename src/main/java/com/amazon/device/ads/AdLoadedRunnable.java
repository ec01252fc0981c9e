package com.amazon.device.ads;

/**
 * Delivers the loaded-ad callback, then passes true to a.access$2200, in that order.
 */
final class AdLoadedRunnable implements Runnable {
    final a adLoader;
    final AdProperties adProperties;

    AdLoadedRunnable(a adLoader, AdProperties adProperties) {
        this.adLoader = adLoader;
        this.adProperties = adProperties;
    }

    @Override
    public final void run() {
        // Throws NullPointerException if the loader's listener f is unset.
        this.adLoader.f.onAdLoaded(this.adLoader.b, this.adProperties);
        a.access$2200(this.adLoader, true);
    }
}
