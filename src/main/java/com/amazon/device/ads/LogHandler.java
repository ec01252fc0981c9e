/*
 * Builds a log command from the given parameters and view.
 */
package com.amazon.device.ads;

import java.util.Map;

final class LogHandler implements CommandCreator {
	@Override
	public final MraidCommand create(Map params, MraidView view) {
		return new LogCommand(params, view);
	}
}
