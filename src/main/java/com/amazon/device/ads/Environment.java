/*
 * Lists three deployment environments, each carrying the fixed integer that getValue returns.
 */
package com.amazon.device.ads;

enum Environment {
	PROD(4), GAMMA(5), DEVO(6);

	private final int value;

	Environment(final int val) {
		value = val;
	}

	public final int getValue() {
		return value;
	}
}
