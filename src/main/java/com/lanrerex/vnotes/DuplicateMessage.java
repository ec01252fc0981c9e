/*
 * Pairs an index with a name and, when executed, logs them at error level rather than debug or
 * info.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class DuplicateMessage extends MetricRecord {
	public int index;

	public String name;

	public DuplicateMessage(final int result, final String n) {
		code = 810961999;
		this.index = result;
		this.name = n;
	}

	@Override
	public final void execute() {
		// A null name is printed as NULL in upper case.
		DebugLog.logError(28, "CM+VNM dup %d n-ind %s", Integer.valueOf(index),
				name != null ? name : "NULL");
	}
}
