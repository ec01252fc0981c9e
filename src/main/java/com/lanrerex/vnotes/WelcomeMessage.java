/*
 * A record with no payload that writes one fixed debug line when executed; the constructor only
 * sets its code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class WelcomeMessage extends MetricRecord {
	public WelcomeMessage() {
		code = 810959668;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNS begin welc vn");
	}
}
