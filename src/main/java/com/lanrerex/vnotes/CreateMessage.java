/*
 * Captures the folder, index and four strings passed to its constructor and, when executed,
 * formats them into one debug log line. Each string that is null appears as the text null, so
 * every one of the six placeholders receives a value.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class CreateMessage extends MetricRecord {
	public String author;

	public String title;

	public String contents;

	public String extra;

	public int folder;

	public int index;

	public CreateMessage(final int folder, final int index,
			final String title, final String author, final String contents,
			final String extra) {
		code = 810960469;
		this.folder = folder;
		this.index = index;
		this.title = title;
		this.author = author;
		this.contents = contents;
		this.extra = extra;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VN Create( %d, %d, %s, %s, %s, %s )",
				folder, index, this.title != null ? this.title : "null",
				this.author != null ? this.author : "null",
				this.contents != null ? this.contents : "null",
				this.extra != null ? this.extra : "null");
	}
}
