/*
 * Builds an open command from the given parameters and view.
 */
package com.amazon.device.ads;

import java.util.Map;

final class OpenHandler implements CommandCreator {
	@Override
	public final MraidCommand create(Map params, MraidView view) {
		return new OpenCommand(params, view);
	}
}
