/*
 * Receives payloads from the DM layer and passes each to SyncHandler.processRequest, returning its
 * result; state changes are only logged.
 */
package com.lanrerex.vnotes;

import com.lanrerex.dm.PayloadHandler;
import com.lanrerex.dm.Payload;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class SendCallback extends PayloadHandler {
	final SyncHandler owner;

	/**
	 * Must be set before handlePayload runs; SyncHandler.attach assigns it right after
	 * construction.
	 */
	SyncHandler handler;

	protected SendCallback(SyncHandler parent) {
		super();
		owner = parent;
	}

	@Override
	public final int handlePayload(final Payload request, final Byte flags) {
		// Bit 0 of the flags is logged as unsupported, but the payload is still processed.
		if ((flags.byteValue() & 0x01) == 0x01) {
			DebugLog.logError(28,"confl not sup");
		}
		return handler.processRequest(request);
	}

	@Override
	public final void onStateChanged(int state, int flags) {
		DebugLog.logInfo(28, "CM_VnotesDm - UpdateOutSuccess with Sent = " +
				state + " Pending = " + flags);
	}
}
