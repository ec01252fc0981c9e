/*
 * Expands the MRAID display using the sizes, url and flags from the parameters.
 */
package com.amazon.device.ads;

import java.util.Map;

final class ExpandCommand extends MraidCommand {
	ExpandCommand(Map params, MraidView view) {
		super(params, view);
	}

	@Override
	final void execute() {
		int width = this.getInt("w");
		int height = this.getInt("h");
		String url = this.getString("url");
		boolean shouldUseCustomClose = this.getBoolean("shouldUseCustomClose");
		boolean lockOrientation = this.getBoolean("lockOrientation");

		// getInt gives -1 for a missing or unparsable value, so a width of "abc" or 0 falls back
		// to the controller's current width.
		if (width <= 0) {
			width = this.view.getDisplayController().width;
		}
		if (height <= 0) {
			height = this.view.getDisplayController().height;
		}
		this.view.getDisplayController()
                .expand(url, width, height, shouldUseCustomClose, lockOrientation);
	}
}
