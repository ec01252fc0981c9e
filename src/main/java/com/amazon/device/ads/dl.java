package com.amazon.device.ads;

/**
 * Runnable that calls its dn action's a() when run, letting the action be posted to another
 * thread.
 */
final class dl implements Runnable {
    final Settings settings;
    final dn action;

    dl(Settings settings, dn action) {
        this.settings = settings;
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.a();
    }
}
