package com.lanrerex.integration.data;

/**
 * The rows of a query, read column by column: QueryCursor.
 */
public interface RowCursor
{
	int getInt(int column);
	long getLong(int column);
	String getString(int column);
	int getColumnIndex(String columnName);
	int getCount();
	boolean moveToFirst();
	boolean moveToNext();
	void close();
}
