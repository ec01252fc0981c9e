/*
 * Sets the display controller's custom close flag; only the parameter string "true" enables it,
 * and any other or missing value disables it.
 */
package com.amazon.device.ads;

import java.util.Map;

final class UseCustomCloseCommand extends MraidCommand {
	UseCustomCloseCommand(Map params, MraidView view) {
		super(params, view);
	}

	@Override
	final void execute() {
		boolean shouldUseCustomClose = this.getBoolean("shouldUseCustomClose");
        this.view.getDisplayController()
                .useCustomClose(shouldUseCustomClose);
	}
}
