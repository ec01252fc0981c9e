/*
 * Stores a folder, a fromStart flag and an index, and logs them at debug level when executed.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DeleteMessage extends MetricRecord {
	public int folder;

	public boolean fromStart;

	public int index;

	public DeleteMessage(final int folder, final boolean fromStart, final int index) {
		code = 810960470;
		this.folder = folder;
		this.fromStart = fromStart;
		this.index = index;
	}

	@Override
	public final void execute() {
		// The folder is printed in hexadecimal while the index is printed in decimal.
		DebugLog.logDebug(28, "CM+VN Delete( %x, %b ) %d", folder, Boolean
				.valueOf(fromStart), index);
	}
}
