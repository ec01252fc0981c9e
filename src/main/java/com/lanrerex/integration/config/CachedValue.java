package com.lanrerex.integration.config;

/**
 * The values of one config section, by index, under the names ConfigTable uses.
 */
public final class CachedValue extends PhoneInfoEntry
{
	public final String get(int idx) { return getValue(idx); }
	public final void put(int idx, String value) { setValue(idx, value); }
	public final void clear() { removeValue(); }
	public final int keyAt(int index) { return indexAt(index); }
}
