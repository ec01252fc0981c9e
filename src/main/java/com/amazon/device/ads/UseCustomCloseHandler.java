/*
 * Builds a use custom close command from the given parameters and view.
 */
package com.amazon.device.ads;

import java.util.Map;

final class UseCustomCloseHandler implements CommandCreator {
	@Override
	public final MraidCommand create(Map params, MraidView view) {
		return new UseCustomCloseCommand(params, view);
	}
}
