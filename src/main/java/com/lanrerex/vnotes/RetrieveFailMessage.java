/*
 * Stores a folder, an index, a numeric code and a reason string, and logs them at debug level when
 * executed.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class RetrieveFailMessage extends MetricRecord {
	public int folder;

	public int index;

	public int code31;

	public String reason;

	public RetrieveFailMessage(final int folder, final int index, final int nack, final String filename) {
		code = 810962008;
		this.folder = folder;
		this.index = index;
		// The nack argument goes to code31, kept apart from the inherited code field set just
		// above.
		code31 = nack;
		reason = filename;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNM retrieve fail (%d, %d) %d %s", folder,
				index, code31, reason != null ? reason : "null");
	}
}
