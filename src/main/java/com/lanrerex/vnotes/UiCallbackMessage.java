/*
 * Stores an index and two long values from the constructor and, when executed, logs them at debug
 * level, building the text by string concatenation rather than format arguments.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class UiCallbackMessage extends MetricRecord {
	public int index;

	public long first;

	public long second;

	public UiCallbackMessage(final int vnote, final long command, final long error) {
		code = 810959667;
		this.index = vnote;
		this.first = command;
		this.second = error;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNS ui cb!( " + index + ", " + first
				+ ", " + second + " )");
	}
}
