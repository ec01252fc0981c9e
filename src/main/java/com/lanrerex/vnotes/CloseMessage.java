/*
 * A record with no data of its own, which logs one fixed debug line when executed.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class CloseMessage extends MetricRecord {
	public CloseMessage() {
		code = 810959171;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VN >VnotesClose()");
	}
}
