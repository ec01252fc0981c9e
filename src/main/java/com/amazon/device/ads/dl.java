package com.amazon.device.ads;

/**
 * Adapts a dn action to Runnable; settings is kept but not read in run().
 */
final class dl implements Runnable {
    final Settings b;
    final dn a;

    dl(Settings settings, dn action) {
        this.b = settings;
        this.a = action;
    }

    @Override
    public final void run() {
        this.a.a();
    }
}
