/*
 * Holds a folder, an index and a third integer, and logs them at debug level when executed, the
 * last one in hexadecimal.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class SendFailMessage extends MetricRecord {
	public int folder;

	public int index;

	public int code32;

	public SendFailMessage(final int aoi, final int dirID, final int nsent) {
		code = 810962010;
		this.folder = aoi;
		this.index = dirID;
		this.code32 = nsent;
	}

	@Override
	public final void execute() {
		DebugLog.logDebug(28, "CM+VNM send fail %d %d %x", folder, index,
				code32);
	}
}
