/*
 * Reads a sequence of tagged fields from a byte buffer and merges each recognised timestamp into a
 * VnoteRecord2, setting one flag bit per field it accepts. parse resets the reader state, then
 * loops over the buffer: each field starts with a type byte of at least 0x80, types 0x81 to 0x83
 * go through recordField, 0x80 has its own branch, and unknown types are skipped. A private bit
 * mask tracks which fields were seen so duplicates can be reported, and parse returns true only
 * when the last read ended with status 0 or 2 and at least one field set a bit.
 */
package com.lanrerex.vnotes;

import com.lanrerex.auth.ByteReader;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class FieldParser extends ByteReader {
	/**
	 * Set by parse; SyncHandler passes the folder index here, and only the value 2 lets field 0x80
	 * be read instead of skipped.
	 */
	private int version;

	private int fieldCount = 0;

	/**
	 * One bit per accepted field type, bit 0 for 0x80 up to bit 3 for 0x83; cleared at the start
	 * of each parse.
	 */
	private int seenMask = 0;

	private boolean ended;

	private VnoteRecord2 state = null;

	FieldParser() {
		super();
	}

	/**
	 * Reads one value and, if the read succeeded, sets the field's bit in both seenMask and the
	 * record's flags, then keeps the earliest time in timestamps[index]: the slot is overwritten
	 * only when it is 0 or larger. Example: slot 500, read 300 gives 300; read 700 leaves 500. A
	 * duplicate is logged but still processed.
	 */
	private void recordField(int bit, int index, String name) {
		if ((seenMask & bit) == bit) {
			DebugLog.logError(28, "dup " + name);
		}
		// readLong reports failure through the inherited status field, which is checked right
		// after.
		final int u = readLong();
		if (status != 0) {
			DebugLog.logError(28, "fail " + name);
		} else {
			seenMask |= bit;
			long mask = state.getFlags() | bit;
			state.setFlags(mask);
			long[] array = state.getTimestamps();
			if (array[index] == 0 || array[index] > u) {
				array[index] = u;
			}
			// Marks the record as changed; SyncHandler calls saveIfDirty after a successful parse.
			state.markDirty();
			DebugLog.logInfo(28, name + ' ' + u + " (" + array[index] + ')');
		}
	}

	final boolean parse(byte[] data, int length, int v, VnoteRecord2 s) {
		boolean ret = true;
		state = s;
		ended = false;
		limit = length;
		// Null or empty input fails the assertion and returns false without reading anything.
		if ((data == null) || (length == 0)) {
			DebugLog.assertCondition(false);
			ret = false;
		} else {
			buffer = data;
			pos = 0;
			version = v;
			fieldCount = 0;
			seenMask = 0;
			while (pos < limit) {
				// status is reset per field so a failed read of one field does not carry over;
				// after the loop only the last field's status decides the result.
				status = 0;
				int type = buffer[pos++] & 0xFF;
				// A type byte below 0x80 stops parsing at once and the method returns false, even
				// though earlier fields may already have changed the record.
				if (type < 0x80) {
					DebugLog.logError(28, "bad field " + type);
					ret = false;
					return (ret == false) || (seenMask == 0) ? false : true;
				}
				switch (type) {
				case 0x80:
					if (!ended && (version != 2)) {
						// the field is skipped unless the version is 2 or the end was reached
						skipAttribute();
						DebugLog.logError(28,"ed const ts-recv");
					} else {
						final boolean b = (seenMask & (1 << 0)) == (1 << 0);
						if (b) {
							DebugLog.logError(28, "dup ts-recv");
						}
						final int u = readLong();
						if (status != 0) {
							DebugLog.logError(28, "fail ts-recv");
						} else {
							if (version == 2) {
								seenMask |= (1 << 0);
								long mask = state.getFlags() | (1 << 0);
								state.setFlags(mask);
							}
							// Unlike recordField, this overwrites timestamps[2] unconditionally
							// rather than keeping the earlier value.
							state.getTimestamps()[2] = u;
							DebugLog.logInfo(28, "ts-recv " + u);
						}
					}
					break;
				case 0x81:
					recordField((1 << 1), 3, "ts-read");
					break;
				case 0x82:
					recordField((1 << 2), 4, "ts-repl");
					break;
				case 0x83:
					recordField((1 << 3), 5, "ts-fwd");
					break;
				// Types 0x84 to 0xFF are skipped with a warning, so parsing continues past fields
				// it does not know.
				default:
					DebugLog.logWarning(28, "unk field " + type);
					skipAttribute();
					break;
				}
			}
			// Status 2 is accepted as well as 0; any other final status fails the parse.
			ret = status == 0 || status == 2;

		}
		// Even a clean parse returns false when no field set a bit, for example a buffer holding
		// only skipped fields.
		return (ret == false) || (seenMask == 0) ? false : true;
	}
}
