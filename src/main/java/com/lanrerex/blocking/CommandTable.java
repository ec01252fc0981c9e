/*
 * Maps command codes to names and builds a trace header string for one command. buildTraceHeader
 * finds the entry by binary search over COMMANDS and returns null for an unknown code.
 */
package com.lanrerex.blocking;

import com.lanrerex.core.NumberCodec;
import com.lanrerex.netmgr.CommandEntry;

public final class CommandTable {
	/**
	 * Must stay sorted by ascending code with no duplicates, because buildTraceHeader
	 * binary-searches it.
	 */
	protected static final CommandEntry[] COMMANDS = {
			new CommandEntry(0, "Forward-V"),
			new CommandEntry(1, "Download-V"),
			new CommandEntry(2, "Download-M"),
			new CommandEntry(3, "Download-N"),
			new CommandEntry(4, "Acknowledge-V"),
			new CommandEntry(5, "Acknowledge-M"),
			new CommandEntry(6, "Acknowledge-N"),
			new CommandEntry(7, "Upload-V"),
			new CommandEntry(8, "Upload-M"),
			new CommandEntry(9, "Upload-N"),
			new CommandEntry(10, "Rating-T"),
			new CommandEntry(11, "SetPreference-T"),
			new CommandEntry(12, "GetPreference-T"),
			new CommandEntry(13, "SetGreeting-T"),
			new CommandEntry(14, "DeleteSubscription-T"),
			new CommandEntry(15, "GetSubscription-T"),
			new CommandEntry(16, "SetSubscription-T"),
			new CommandEntry(17, "GetPlans-T"),
			new CommandEntry(18, "GetVMSInfo-T"),
			new CommandEntry(19, "GetMiniSvc-T"), };

	public static String buildTraceHeader(CommandCode opcode, String userUri,
			int etag) {
		String cmd = null;
		StringBuffer buffer = new StringBuffer();
		// locate command entry (binary search by code)
		int first = 0;
		int last = COMMANDS.length - 1;
		// Ends with last at the first entry whose code is not below opcode.code; e.g. code 7 moves
		// last 19→9→7 and first 0→5→7.
		while (first < last) {
			int mid = (first + last) / 2;
			if (COMMANDS[mid].code < opcode.code) {
				first = mid + 1;
			} else {
				last = mid;
			}
		}
		CommandEntry cmdEntry = COMMANDS[last];
		// A code above every entry leaves last at the final index, so this check rejects it too.
		if (cmdEntry.code != opcode.code) {
			return null;
		}
		// build command string
		buffer.append("VU=");
		// Adds +1 only when missing, so "+1abc" and "abc" both give VU=+1abc.
		if (false == userUri.startsWith("+1")) {
			buffer.append("+1");
		}
		String serialNo = NumberCodec.formatInt(etag, true);
		cmd = buffer.append(userUri).append(";PC=").append(".1").append(";ID=")
				.append(serialNo).append(";NA=").append(cmdEntry.name)
				.toString();
		return cmd;
	}
}
