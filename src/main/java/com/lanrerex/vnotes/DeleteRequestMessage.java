/*
 * Holds a folder, an index and an optional name, and logs a debug line whose second value depends
 * on whether the name is set.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DeleteRequestMessage extends MetricRecord {
	public int folder;

	public int index;

	public String name;

	public DeleteRequestMessage(final int dirId, final int dirID, final String msgId) {
		code = 810959179;
		this.folder = dirId;
		this.index = dirID;
		this.name = msgId;
	}

	@Override
	public final void execute() {
		// With a name the line shows index and name; without one it shows index and folder
		// instead.
		if (name != null) {
			DebugLog.logDebug(28, "CM+VN >Delete( %d, %s )", index, name);
		} else {
			DebugLog.logDebug(28, "CM+VN >Delete( %d, %d )", index, folder);
		}
	}
}
