package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

/**
 * Logs the start of a restore: a deleted vnote kept in the inbox is about to be synced again.
 */
public final class MessageSnapshot extends MetricRecord {
	public MessageSnapshot() {
		code = 810959669;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNS begin restore sync");
	}
}
