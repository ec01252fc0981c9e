package com.amazon.device.ads;

/**
 * Delivers the loaded-ad callback, then passes true to a.access$2200, in that order.
 */
final class d implements Runnable {
    final a b;
    final AdProperties a_3;

    d(a adLoader, AdProperties adProperties) {
        this.b = adLoader;
        this.a_3 = adProperties;
    }

    @Override
    public final void run() {
        // Throws NullPointerException if the loader's listener f is unset.
        this.b.f.onAdLoaded(this.b.b, this.a_3);
        a.access$2200(this.b, true);
    }
}
