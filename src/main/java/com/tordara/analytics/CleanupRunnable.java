/*
 * Deletes leftover event folders from the app cache dir: one legacy folder plus one per
 * AdEventFolder value. Both methods share a static flag, so only one cleanup runs at a time across
 * all instances, and a caller that finds it taken does nothing. The Context is held weakly.
 */
package com.tordara.analytics;

import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CleanupRunnable implements Runnable {

    final private static String OLD_DEVICE_EVENTS_DIR = "DEVICEEVENTS";

    /**
     * True means no cleanup is in progress; it is claimed with compareAndSet and restored in
     * finally even when deletion throws.
     */
    private static final AtomicBoolean dirty = new AtomicBoolean(true);

    private final WeakReference contextReference;

    public CleanupRunnable(Context context) {
        this.contextReference = new WeakReference( context );
    }

    static void cleanupOldDeviceEvents(Context context) {
        // The try is the if's body, so the finally reset runs only for the caller that won the
        // flag.
        if ( dirty.compareAndSet(true, false) ) try {
            File deviceEventsDir = new File(context.getCacheDir(), OLD_DEVICE_EVENTS_DIR);
            if (deviceEventsDir.exists()) {
                // Only direct children are deleted; a failure on one file is logged and the loop
                // moves on to the next.
                for ( File file : deviceEventsDir.listFiles() ) try {
                    if (file.exists()) {
                        file.delete();
                    }
                } catch (Exception e) {
                    Util.a(e.getStackTrace().toString());
                }
                if ( deviceEventsDir.exists() ) {
                    deviceEventsDir.delete();
                }
            }
        } catch ( Exception e ) {
            Util.a(e.getStackTrace().toString());
        } finally {
            dirty.set(true);
        }
    }

    void cleanupOldAdEvents(Context context) {
        if (dirty.compareAndSet(true, false)) try {
            for (AdEventFolder adEventFolder : AdEventFolder.values()) {
                File eventDir = new File(context.getCacheDir(), adEventFolder.name());
                if (eventDir.exists()) {
                    for (File file : eventDir.listFiles()) try {
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        Util.a(e.getStackTrace().toString());
                    }
                    if (eventDir.exists()) {
                        eventDir.delete();
                    }
                }
            }
        } catch (Exception e) {
            Util.a(e.getStackTrace().toString());
        } finally {
            dirty.set(true);
        }
    }

    @Override
    public void run() {
        // get() returns null once the Context is collected; the cleanup methods then fail inside
        // their own catch blocks.
        Context context = (Context) contextReference.get();

        cleanupOldDeviceEvents(context);
        cleanupOldAdEvents(context);
    }
}
