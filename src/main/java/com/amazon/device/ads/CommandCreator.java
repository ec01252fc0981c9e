/*
 * Factory that builds one MRAID command from parameters and a view.
 */
package com.amazon.device.ads;

import java.util.Map;

interface CommandCreator {
	public MraidCommand create(Map params, MraidView view);
}
