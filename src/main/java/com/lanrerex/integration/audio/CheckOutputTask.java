/*
 * Carries a router and a flag so that a posted output check can later call handleCheckTimer with
 * both.
 */
package com.lanrerex.integration.audio;

final class CheckOutputTask implements java.lang.Runnable {
    final AudioRouter router;
    final boolean flag;

    CheckOutputTask(AudioRouter router, boolean flag) {
        this.router = router;
        this.flag = flag;
    }

    public final void run() {
        AudioRouter.handleCheckTimer(this.router, this.flag);
    }
}
