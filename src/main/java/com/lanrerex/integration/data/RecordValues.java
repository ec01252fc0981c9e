package com.lanrerex.integration.data;

import com.lanrerex.integration.database.Values;

/**
 * Column values of a row to insert or update.
 */
public final class RecordValues extends Values
{
	public final void put(String name, String value) {
		values.put(name, value);
	}
}
