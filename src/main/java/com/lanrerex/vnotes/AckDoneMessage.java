/*
 * Records an integer result for the diagnostics framework and logs it at debug level when
 * executed, after the constructor stamps the record's fixed code.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class AckDoneMessage extends MetricRecord {
	public int status;

	public AckDoneMessage(final int result) {
		code = 810962002;
		this.status = result;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNM ack-done( %hd )", this.status);
	}
}
