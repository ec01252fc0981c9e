/*
 * Builds a play video command from the given parameters and view.
 */
package com.amazon.device.ads;

import java.util.Map;

final class PlayVideoHandler implements CommandCreator {
	@Override
	public final MraidCommand create(Map params, MraidView view) {
		return new PlayVideoCommand(params, view);
	}
}
