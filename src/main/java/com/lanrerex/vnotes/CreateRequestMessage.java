/*
 * Holds the four strings given to the constructor plus a status that starts at zero, and logs them
 * together at debug level when executed.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class CreateRequestMessage extends MetricRecord {
	public String author;

	public String title;

	public String contents;

	public String extra;

	public int status;

	public CreateRequestMessage(final String msg1, final String msg2, final String msg3,
			final String msg4) {
		code = 810959177;
		this.title = msg1;
		this.author = msg2;
		this.contents = msg3;
		this.extra = msg4;
		// status is not a constructor argument; it stays 0 unless a caller assigns the public
		// field before execute runs.
		this.status = 0;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VN >Create( %d, %s, %s, %s, %s )",
				status, title != null ? title : "null", author != null ? author
						: "null", contents != null ? contents : "null",
				extra != null ? extra : "null");
	}
}
