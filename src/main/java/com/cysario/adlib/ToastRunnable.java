/*
 * Runnable that shows the stored message as a toast in the stored context each time it runs.
 */
package com.cysario.adlib;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

	final AdPlacement placement;
    private final Context context;
    private final String message;

	ToastRunnable(AdPlacement placement, Context context, String message) {
		this.placement = placement;
		this.context = context;
		this.message = message;
	}

	public final void run() {
		// Duration 1 is Toast.LENGTH_LONG.
		Toast.makeText(context, message, 1).show();
	}
}
