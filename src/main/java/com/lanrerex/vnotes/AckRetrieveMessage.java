/*
 * Stores a note name and logs it at info level when executed; a null name is logged as the literal
 * text null.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class AckRetrieveMessage extends MetricRecord {
	public String noteName;

	public AckRetrieveMessage(String basename) {
		code = 810961995;
		this.noteName = basename;
	}

	@Override
	public final void execute() {
		DebugLog.logInfo(28, "CM+VNM ack retrieve %s", noteName != null ? noteName
				: "null");
	}
}
