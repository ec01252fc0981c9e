/*
 * Wraps one SQLiteDatabase, opened either by full path or by bare name, behind helpers for
 * version, transactions, insert, update, delete and query. open depends on the static appContext,
 * which must be set first through initContext or setContext; open returns null on any failure.
 * Most helpers check the handle and return 0, -1 or null once it is null, for example after close.
 * Queries hand back a QueryCursor that owns the Android cursor.
 */
package com.lanrerex.integration.database;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.io.File;

public final class Database {

	public SQLiteDatabase db = null;
	/**
	 * Shared by all instances; open fails while it is null.
	 */
	public static Context appContext = null;

	static final int NUM_LOCKS = 8;
	/**
	 * Each instance gets its own eight plain lock objects, created in the constructor.
	 */
	public Object[] locks = new Object[NUM_LOCKS];
	public boolean opened = false;

	private Database()
	{
		for (int i = 0; i < NUM_LOCKS; i++) {
			locks[i] = new Object();
		}
	}

	public final static Database open(String dbName)
	{
		Database ret = null;
		try {
			Database candidate = new Database();
			if (appContext == null) { 
				DebugLog.logError(3 ,"Invalid GlobalContext", new Object[]{} ); 
			}
			else {
				// The separator is escaped so that split treats it literally. For example,
				// "/a/b.db" splits into ["", "a", "b.db"] and so has a directory part.
				String[] parts = dbName.split("\\" + File.separator);
				if (parts != null && parts.length>1) {

					StringBuffer dirPath = new StringBuffer();
					for (int pp = 0; pp < parts.length-1; pp++) {
						dirPath.append(parts[pp]);
						// No separator is added after the last directory part, so ["", "a",
						// "b.db"] gives the directory "/a", which mkdirs creates if it is missing.
						if (pp != parts.length-2) {
							dirPath.append(File.separator);
						}
					}
					if (dirPath.length()>0) {
						File dir = new File(dirPath.toString());
						dir.mkdirs();
					}
					// A name that includes a directory is opened at exactly that path, not in the
					// context's database directory.
					candidate.db = SQLiteDatabase.openOrCreateDatabase(dbName,null);
				}
				else {
					// A bare name is placed in the application's private database directory.
					candidate.db = appContext.openOrCreateDatabase(dbName,0,null); 
				}
				if (candidate.db == null) { 
					DebugLog.logError(3 ,"Could not create DB", new Object[]{} ); 
				}
				else {
					ret = candidate;
				}
			}
		}
		catch (Exception e)
		{             
			DebugLog.logError(3,"DB Create error: " + e.getMessage(),new Object[] { e }); 
		}
		return ret;
	}

	public final int getVersion()
	{
		int ver = 0;
		try {
			// Any failure, including a null handle after close, is logged and reported as version
			// 0.
			ver = db.getVersion();
		}
		catch (Exception e)
		{             
			DebugLog.logError(3,"DB GetVersion error: " + e.getMessage(),new Object[] { e }); 
		}
		return ver;
	}

	public final void setVersion(int version)
	{
		try {
			db.setVersion(version);
			DebugLog.logDebug(3,"DB Version = " + version);
		}
		catch (Exception e)
		{             
			DebugLog.logError(3,"DB SetVersion error: " + e.getMessage(),new Object[] { e }); 
		}
	}

	public static void initContext()
	{
		// Takes the application context only when none is set yet and the app object exists.
		if (appContext == null && CM_App.getInstance() != null) { appContext = CM_App.getInstance().getApplicationContext(); }
		if (appContext == null) { DebugLog.logError(3,"Could not Init Global Context",new Object[] {}); }
	}

	public static void setContext(Context ctx)
	{
		// The first context set wins; later calls are ignored while one is stored.
		if (appContext == null) { appContext = ctx; }
	}

	public final void close() 
	{
		if (db != null) {
			db.close();
			// With db set to null, the other helpers return their empty results instead of using a
			// closed handle.
			db = null;
		}
	}

	public final void beginTransaction() { if (db != null) db.beginTransaction(); }
	/**
	 * Marks the transaction successful before ending it, so its changes are committed;
	 * endTransaction on its own rolls them back.
	 */
	public final void commitTransaction() { if (db != null) {db.setTransactionSuccessful(); db.endTransaction();} }	
	public final void endTransaction() { if (db != null) db.endTransaction(); }	

	public final int update(String table, Values values, String whereClause) {
		return update(table, values, whereClause, null);
	}

	public final int update(String table, Values values, String whereClause, String[] whereArgs) {
		return db == null ? 0 : db.update(table, values.values, whereClause, whereArgs);
	}

	public final void execSQL(String sql) {
		if (db != null) {
			db.execSQL(sql);
		}
	}

	public final int delete(String table, String whereClause) {
		return delete(table, whereClause, null);
	}

	public final int delete(String table, String whereClause, String[] whereArgs) {
		// An empty where clause becomes "1", which deletes every row and still returns the number
		// of rows removed.
		return db == null ? 0 : db.delete(table, TextUtils.isEmpty(whereClause) ? "1" : whereClause, whereArgs);
	}

	public final long insert(String table, Values initialValues) {
		long id = -1;
		if (db != null) {
			try {
				// insertOrThrow lets constraint failures be told apart from other SQLite errors,
				// which leave id at -1.
				id = db.insertOrThrow(table, null, initialValues.values);
			} catch(SQLiteException e) { 
				// A constraint violation reports 0 instead of -1.
				if (e instanceof SQLiteConstraintException) {
					id = 0;
				}
			}
		}
		return id;
	}

	public final QueryCursor query(String tableName, String selection, String[] columns, String sortOrder) { 
		return query(tableName, selection, null, columns, sortOrder);
	}

	public final QueryCursor query(String tableName, String selection, String[] selectionArgs, String[] columns, String sortOrder) { 
		QueryCursor qc = null;
		if (db != null) {
			qc = new QueryCursor();
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables(tableName);
			// The Android cursor now lives in the returned QueryCursor, and the caller must close
			// it.
			qc.cursor = builder.query(db, columns, selection, selectionArgs, null, null, sortOrder);
		}
		return qc;
	}
}
