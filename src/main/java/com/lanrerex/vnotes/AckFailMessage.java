/*
 * Holds a folder, an index and a reason string, all set once by the constructor, and logs the
 * three together at debug level when executed.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class AckFailMessage extends MetricRecord {
	public int folder;

	public int index;

	public String reason;

	public AckFailMessage(final int aDir, final int dirId, final String warningMsg) {
		code = 810962006;
		this.folder = aDir;
		this.index = dirId;
		this.reason = warningMsg;
	}

	@Override
	public final void execute() {
		// A null reason is printed as the text null instead of being passed to the formatter.
		DebugLog.logDebug(28, "CM+VNM Ack fail %d %d %s", folder, index,
				reason != null ? reason : "null");
	}
}
