/*
 * Limits how long the service may stay in a blocking wait: arm() sets CM_Service.blockingWait and
 * posts this Runnable on the main handler, and either run() on expiry or arm() with no delay
 * clears the flag and wakes threads waiting on the handler's monitor.
 */
package com.lanrerex.integration.app;

import android.os.Handler;

import com.lanrerex.integration.logging.Logger;

final class BlockTimer implements Runnable {

    public final void arm(final Handler handler, int delay) {
        if (CM_Service.blockingWait) {
            // Cancels a pending expiry, so re-arming restarts the timer instead of leaving two
            // posted.
            CM_App.mainHandler.removeCallbacks(this);
        }
        if (delay > 0) {
            CM_Service.blockingWait = true;
            // A request of 8000 ms is logged and shortened to 5000 ms.
            if (delay > 5000) {
                Logger.logWarning(23, "BlockService timer must less than 5000ms " + delay);
                delay = 5000;
            }
            CM_App.mainHandler.postDelayed(this, delay);
        } else if (CM_Service.blockingWait) {
            CM_Service.blockingWait = false;
            // notifyAll requires the caller to already hold handler's monitor.
            handler.notifyAll();
        }
    }

    @Override
    public final void run() {
        final ServiceMessageHandler handler = CM_Service.getHandler();
        if (handler != null) {
            synchronized (handler) {
                CM_Service.blockingWait = false;
                handler.notifyAll();
            }
        }
    }
}
