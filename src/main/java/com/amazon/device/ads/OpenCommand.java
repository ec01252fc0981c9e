/*
 * Passes the url from the parameters, or null if it is absent, to the view's browser controller to
 * open.
 */
package com.amazon.device.ads;

import java.util.Map;

final class OpenCommand extends MraidCommand {
	OpenCommand(Map params, MraidView view) {
		super(params, view);
	}

	@Override
	final void execute() {
		String url = this.getString("url");
		this.view.getBrowserController()
                .open(url);
	}
}
