/*
 * Mutable short holder; the byte constructor ignores its argument and leaves the value at 0.
 */
package com.lanrerex.integration.holders;

public final class ShortRef {

	public short value = 0;

	public ShortRef() {
	}

	public ShortRef(final byte tag) {
	}

}
