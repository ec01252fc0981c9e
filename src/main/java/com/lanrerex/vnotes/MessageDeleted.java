package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Logs the end of a restore: the vnote was kept and the restore sync was posted.
 */
public final class MessageDeleted extends MetricRecord {
	public MessageDeleted() {
		code = 810959670;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNS end restore sync");
	}
}
