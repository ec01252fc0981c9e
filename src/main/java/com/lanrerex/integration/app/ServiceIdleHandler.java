/*
 * Runs the service's processing pass every time its message queue goes idle, taking a wake lock
 * and clearing the pending-event flag first.
 */
package com.lanrerex.integration.app;

import android.os.MessageQueue;

import com.lanrerex.integration.logging.Logger;

final class ServiceIdleHandler implements MessageQueue.IdleHandler {

    final CM_Service service;

    /**
     * constructor
     */
    ServiceIdleHandler(final CM_Service service) {
        super();
        this.service = service;
    }

    /**
     * Called whenever the message queue runs empty.
     */
    @Override
    public final boolean queueIdle() {

        // The pending flag is cleared before doProcess, not after, so anything marked pending
        // during the pass stays marked.
        try {
            service.acquireWakeLock();
            CM_Service.clearEventPending();
            CM_Service.doProcess(service);
        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.logError(23, "Exiting service because of uncaught exception.", new Object[0]);

            try {
                // A failed pass shuts the service down; if shutdown also throws, that error is
                // only logged.
                CM_Service.onAppStopped(service);
            } catch (Exception ex2) {
                ex2.printStackTrace();

                Logger.logError(23, "Exception in shutdown. Exiting.", new Object[0]);

            }

            // Returning false unregisters this idle handler, so no further idle passes run after a
            // failure; true keeps it registered for the next idle.
            return false;
        }

        return true;
    }

}
