/*
 * Raises and restores the scheduling priority of the service's process thread, recording in the
 * static boosted flag whether a nonzero priority is in effect; run() is the expiry path that drops
 * the priority back to 0 under the service handler's monitor.
 */
package com.lanrerex.integration.app;

final class PriorityTimer implements Runnable {

    /**
     * Set after any nonzero request, even one whose setThreadPriority call threw.
     */
    static boolean boosted;

    public final void applyPriority(final int priority) {
        if (boosted) {
            CM_App.mainHandler.removeCallbacks(this);
        }
        if (priority != 0) {
            try {
                android.os.Process.setThreadPriority(CM_Service.getProcessThreadId(), priority);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            boosted = true;
        } else if (boosted) {
            try {
                android.os.Process.setThreadPriority(CM_Service.getProcessThreadId(), priority);
                boosted = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void run() {
        final ServiceMessageHandler handler = CM_Service.getHandler();
        if (handler != null) {
            synchronized (handler) {
                try {
                    // The single-argument form applies to the calling thread, the one running this
                    // Runnable.
                    android.os.Process.setThreadPriority(0);
                    boosted = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
