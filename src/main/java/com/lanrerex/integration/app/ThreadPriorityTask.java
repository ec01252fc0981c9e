/*
 * Raises or restores the priority of the service's process thread and records, in a shared static
 * flag, whether a raised priority is in effect. run is a separate path that, under the service
 * handler's lock, resets the thread that runs it to priority 0 and clears the flag.
 */
package com.lanrerex.integration.app;

import android.os.Process;

final class ThreadPriorityTask implements Runnable {
    static boolean boosted;

    static {
        ThreadPriorityTask.boosted = false;
    }

    public final void applyPriority(int zeroToHighest) {
        if(ThreadPriorityTask.boosted) {
            CM_App.messages.removeCallbacks(this);
        }

        // Any nonzero value is applied and marks the thread boosted, even if setThreadPriority
        // threw. Zero restores the default only when a boost is recorded, and clears the flag only
        // if that call succeeds.
        if(zeroToHighest != 0) {
            try {
                Process.setThreadPriority(CM_Service.getProcessThreadId(), zeroToHighest);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            ThreadPriorityTask.boosted = true;
            return;
        }

        if(!ThreadPriorityTask.boosted) {
            return;
        }

        try {
            Process.setThreadPriority(CM_Service.getProcessThreadId(), zeroToHighest);
            ThreadPriorityTask.boosted = false;
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        ServiceMessageHandler handler = CM_Service.getHandler();
        if(handler != null) {
            synchronized(handler) {
                try {
                    Process.setThreadPriority(0);
                    ThreadPriorityTask.boosted = false;
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
