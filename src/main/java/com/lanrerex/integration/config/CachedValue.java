package com.lanrerex.integration.config;

/**
 * The values of one config section, by index, under the names ConfigTable and ResellerManager use.
 */
public final class CachedValue extends PhoneInfoEntry
{
	public final String get(int idx) { return getValue(idx); }
	public final void setValue(int idx, String value) { put(idx, value); }
	public final void clear() { removeDefault(); }
	public final int keyAt(int index) { return getId(index); }
	public final String valueAt(int index) { return getValueAt(index); }
}
