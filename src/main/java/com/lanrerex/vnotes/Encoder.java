package com.lanrerex.vnotes;

import com.lanrerex.auth.ByteWriter;

/**
 * Encodes the flag value of an edit request.
 */
public final class Encoder extends ByteWriter {
	/**
	 * Creates an <code>Encoder</code>.
	 */
	Encoder() {
		super();
	}

	/**
	 * Encodes the value in two passes: the first one only measures the size,
	 * which is stored in buflen[0], the second one fills the returned buffer.
	 */
	public final byte[] encode(final int combinedFlag, final int[] buflen) {
		size = 0;
		// A sizing pass runs first, so the buffer is allocated at exactly the size the writes
		// need.
		sizingOnly = true;
		writeEmpty();
		writeVarLong(combinedFlag);
		buflen[0] = size;
		final byte[] buf = buffer = new byte[size];
		sizingOnly = false;
		// The second pass must write the same sequence as the first, or the size will not match
		// the buffer.
		writeEmpty();
		writeVarLong(combinedFlag);
		return buf;
	}
}
