/*
 * MRAID close command that ignores its parameters and closes the view's display controller.
 */
package com.amazon.device.ads;

import java.util.Map;

final class CloseCommand extends MraidCommand {
	CloseCommand(Map params, MraidView view) {
		super(params, view);
	}

	@Override
	final void execute() {
        this.view.getDisplayController()
                .close();
	}
}
