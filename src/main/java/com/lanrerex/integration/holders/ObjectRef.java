/*
 * Mutable holder for a single object reference, set at construction.
 */
package com.lanrerex.integration.holders;

public final class ObjectRef {

	public Object value;

	public ObjectRef(final Object obj) {
		value = obj;
	}

}
