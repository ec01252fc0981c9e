/*
 * Closes the MRAID display when the back key is released.
 */
package com.amazon.device.ads;

import android.view.KeyEvent;
import android.view.View;

final class BackKeyListener implements View.OnKeyListener {
	final MraidDisplayController controller;

	BackKeyListener(MraidDisplayController controller) {
		this.controller = controller;
	}

	@Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Repeats are ignored, and both the down and up events are consumed, but only the up event
        // closes, so one press closes once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                this.controller.close();
            }
            return true;
        }
        return false;
	}
}
