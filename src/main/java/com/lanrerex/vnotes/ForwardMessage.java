/*
 * Keeps a folder, an index and a target string and logs them at debug level when executed, the two
 * numbers in hexadecimal and a null target as null.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class ForwardMessage extends MetricRecord {
	public int folder;

	public int index;

	public String target;

	public ForwardMessage(final int dirId, final int dirID, final String msgId) {
		code = 810961993;
		this.folder = dirId;
		this.index = dirID;
		this.target = msgId;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNM fw/s %x %x %s", folder, index,
				target != null ? target : "null");
	}
}
