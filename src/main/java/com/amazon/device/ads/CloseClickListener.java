/*
 * Closes the MRAID display controller whenever the view it is attached to is clicked, with no
 * checks.
 */
package com.amazon.device.ads;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	final MraidDisplayController controller;

	CloseClickListener(MraidDisplayController controller) {
		this.controller = controller;
	}

	@Override
    public final void onClick(View view) {
        this.controller.close();
	}
}
