/*
 * Adapts an Android Cursor to RowCursor. Every accessor tolerates a null cursor by returning 0,
 * null or false instead of throwing. Database.query fills the public cursor field. close releases
 * the cursor and nulls the field, so later calls return those defaults.
 */
package com.lanrerex.integration.database;

import android.database.Cursor;

import com.lanrerex.integration.data.RowCursor;

public final class QueryCursor implements RowCursor {

	public Cursor cursor = null; 

	public final int getInt(int column) { 
		return (cursor != null) ? cursor.getInt(column) : 0; 
	}
	public final int getColumnIndex(String columnName) { 
		return (cursor != null) ? cursor.getColumnIndex(columnName) : 0; 
	}
	public final void close() { 
		if (cursor != null) { cursor.close(); cursor=null; }
	}
	public final int getCount() { return (cursor != null) ? cursor.getCount() : 0; } 
	public final long getLong(int c) { return (cursor != null) ? cursor.getLong(c) : 0; }
	public final String getString(int c) { return (cursor != null) ? cursor.getString(c) : null; }
	public final boolean moveToFirst() { boolean succeeded = false; if (cursor != null) succeeded = cursor.moveToFirst(); return succeeded; }
	public final boolean moveToNext() { boolean succeeded = false; if (cursor != null) succeeded = cursor.moveToNext(); return succeeded; }
}
