/*
 * Holds the ContentValues map that Database passes to insert and update. The copy constructor
 * duplicates another instance's map, or starts empty if that instance has none.
 */
package com.lanrerex.integration.database;

import android.content.ContentValues;

public class Values {
	public ContentValues values = null;

	public Values()
	{
    	values = new ContentValues();
	}
	
	public Values(Values v)
	{
		if (v.values == null) {
			values = new ContentValues();			
		}
		else {
			values = new ContentValues(v.values);
		}
	}
	
	public final void putLong(String name, long value) {
		values.put(name, (Long) value);
	}
}
