package com.lanrerex.util;

import com.lanrerex.integration.logging.Logger;

/**
 * Receive window of an {@link HttpConnection}: the bytes from offset up to position have arrived
 * and wait for delivery, the bytes from position to the end of data are free for the next read.
 */
public final class ReadBuffer {
	final HttpConnection owner;

	public byte[] data;
	public int offset;
	public int position;

	public ReadBuffer(HttpConnection owner) {
		this.owner = owner;
	}

	public final int filled() {
		return position - offset;
	}

	public final int free() {
		return data.length - position;
	}

	public final void clear() {
		offset = 0;
		position = 0;
	}

	/**
	 * Replaces any earlier buffer; the size must be positive.
	 */
	public final void allocate(int size) {
		Logger.assertTrue(size > 0);
		data = new byte[size];
		clear();
	}
}
