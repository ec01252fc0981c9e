/*
 * A Runnable that defers the router's close step: running it calls handleCloseTimer with that
 * router.
 */
package com.lanrerex.integration.audio;

final class CloseOutputTask implements java.lang.Runnable {
    final AudioRouter router;

    CloseOutputTask(AudioRouter router) {
        this.router = router;
    }

    public final void run() {
        AudioRouter.handleCloseTimer(this.router);
    }
}
