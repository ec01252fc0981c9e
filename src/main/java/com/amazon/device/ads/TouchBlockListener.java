/*
 * Returns true for every touch, which marks each event as consumed so the view's own touch
 * handling does not run.
 */
package com.amazon.device.ads;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlockListener implements View.OnTouchListener {
	final MraidDisplayController controller;

	@Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }

	TouchBlockListener(MraidDisplayController controller) {
		this.controller = controller;
	}
}
