package com.amazon.device.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.WindowManager;

/**
 * Listens for changes in the device orientation, to notify the MRAID Display
 * System if the device orientation is changed.
 */
final class OrientationChangeReceiver extends BroadcastReceiver {
    /** The controller for the MRAID View. */
    final MraidDisplayController controller;

    /** The last known orientation of the device. */
    private int orientation;

    /**
     * Constructs an orientation change broadcast receiver.
     *
     * @param controller the controller for the MRAID View.
     */
     OrientationChangeReceiver(MraidDisplayController controller) {
        super();
        this.controller = controller;
    }

    /**
     * Runs when an intent is broadcasted for changes in the device orientation.
     *
     * Notifies the controller of a change in orientation if the device
     * orientation has changed.
     *
     * @param context the context in which the receiver is running.
     * @param intent the intent being received.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any exception, such as a null action or a view without a context, is logged at verbose
        // level and kept inside onReceive.
        try {
            String action = intent.getAction();
            // Other configuration changes, such as locale or keyboard, also arrive here. The
            // rotation compare below filters them out.
            if (action.equals("android.intent.action.CONFIGURATION_CHANGED")) {
                WindowManager windowManager = (WindowManager) this.controller.getView().getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                // The orientation field starts at 0, so the first broadcast only notifies if the
                // current rotation is not 0.
                int last_orientation = display.getOrientation();
                if (last_orientation != this.orientation) {
                    this.orientation = last_orientation;
                    // The new rotation is recorded before notifying, so a repeated broadcast with
                    // the same rotation does nothing.
                    MraidDisplayController.access$1900(this.controller);
                }
            }
        } catch (Exception e) {
            AdLog.verbose("MraidDisplayController", "Orientation broadcast receiver got execption while executing: %s", new Object[]{e.getLocalizedMessage()});
        }
    }
}
