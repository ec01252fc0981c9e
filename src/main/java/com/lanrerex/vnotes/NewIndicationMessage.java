/*
 * Holds a folder, an index, a status, a size and two strings, and logs all six at info level when
 * executed, with index and size in hexadecimal.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class NewIndicationMessage extends MetricRecord {
	public int folder;

	public int index;

	public int status;

	public int size;

	public String sender;

	public String subject;

	public NewIndicationMessage(final int aDir, final int dirId, final int arrivalTime,
			final int size, final String sender, final String subject) {
		code = 810962000;
		this.folder = aDir;
		this.index = dirId;
		// The constructor's arrivalTime argument is stored in status, which the log prints in
		// decimal.
		this.status = arrivalTime;
		this.size = size;
		this.sender = sender;
		this.subject = subject;
	}

	@Override
	public final void execute() {
		DebugLog.logInfo(28, "CM+VNM n-ind %d %x %d %x %s %s", folder, index,
				status, size, sender != null ? sender : "null",
				subject != null ? subject : "null");
	}
}
