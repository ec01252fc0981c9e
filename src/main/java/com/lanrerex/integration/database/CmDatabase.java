/*
 * Keeps binary records in one SQLite table whose primary key is the pair (type, id), reached
 * through a lazily created singleton. getInstance opens the database and creates the table on its
 * first call. If that fails, the error is logged and the instance keeps a null handle, so the
 * read, count and delete methods return false or 0, or do nothing. Writes either replace or insert
 * a row at a caller-given id (writeItemById), or insert at a freshly computed id (addItem). The
 * Codec-based methods turn a Codec into bytes, or bytes into a Codec, and delegate to the
 * byte-array methods; results come back as a boolean plus values set in holder objects.
 */
package com.lanrerex.integration.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrerex.integration.ByteArrayHolder;
import com.lanrerex.integration.Codec;
import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.IntegrationMarker;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class CmDatabase implements IntegrationMarker {

	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static CmDatabase instance = null;
	/**
	 * Stays null when opening fails; most methods check it before touching the database.
	 */
	private SQLiteDatabase db = null;

	private String databaseName = "cm_database";
	private String tableName = "cm_table";

	/**
	 * These names are used both in the create statement and in every query. The primary key clause
	 * spells out dbType and dbId literally, so renaming these two fields also needs that clause
	 * changed.
	 */
	private String  typeColumn = "dbType";
	private String  idColumn = "dbId";
	private String  dataColumn = "pData";
	private String  sizeColumn = "pDataSize";	
	private String  keyColumn = "strKey";	
	private String  versionColumn = "lVersion";	
	private String  userDataColumn = "cUserData";	
	
	private CmDatabase() {

	}

	public final static CmDatabase getInstance() {
		if (instance == null) {
			instance = new CmDatabase();

			try {
				if (instance.db == null) {
					// Mode 0 opens the database privately in the application's database directory,
					// creating it if it is absent.
					instance.db = CM_App.getInstance().getApplicationContext().openOrCreateDatabase(instance.databaseName,0,null);
					// IF NOT EXISTS keeps the existing rows when the table is already there from
					// an earlier run.
					instance.db.execSQL("create table IF NOT EXISTS " + instance.tableName + " ( " + instance.typeColumn + " integer not null, " 
							+ instance.idColumn + " integer not null, " 
							+ instance.dataColumn + " BLOB not null, " 
							+ instance.sizeColumn + " integer not null, " 
							+ instance.keyColumn + " text null, " 
							+ instance.versionColumn + " integer null, " 
							+ instance.userDataColumn + " integer null, " 
							+ "primary key(dbType, dbId) );");
					DebugLog.logDebug(4,"CM_Database Open Successful...");
				}
			}
			catch (Exception e) { 
				// The instance is already stored before this point, so a failed open is not
				// retried by later calls; they all get an instance whose db is null.
				DebugLog.logWarning(4,"*** CM_Database Open Error... " + e); 
			}
		}
		return instance;
	}

	// Next id is one past the highest id stored for the type, or 1 if there is none.
	private final boolean nextIdForType(int type, IntHolder nextId) {

		boolean bOK = false;
		Cursor cursor = null;

		if (db == null) {
			DebugLog.logWarning(4,"GetNextIdForType DB Error : ");
		}
		else {
			try {
				// Only the first row is read: with ids 2 and 5 stored, the DESC order puts 5 first
				// and nextId becomes 6.
				cursor = db.rawQuery("SELECT " + idColumn + " FROM " + tableName + " WHERE " + typeColumn + " = " + type + " ORDER BY " + idColumn + " DESC",new String[] {});
				if (cursor != null)
				{
					if (cursor.getCount() == 0 || cursor.moveToFirst() == false) {
						nextId.value = 1; bOK = true;
					}
					else {
						nextId.value = cursor.getInt(0)+1; bOK = true;
					}
					cursor.close();
				}
				else {
					DebugLog.logWarning(4,"GetNextIdForType DB Cursor Error : ");
				}
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"GetNextIdForType Exception : " + e.toString());
				if (cursor != null) { cursor.close(); }
			}
		}

		return bOK;
	}

	private final boolean itemExists(int type,int id) {
		boolean bOK = false;
		Cursor cursor = null;

		if (db != null) {

			try {
				// One column is selected only to test whether a matching row is there; a query
				// error also reports the item as absent.
				cursor = db.rawQuery("SELECT " + sizeColumn + " FROM " + tableName 
						+ " WHERE " + typeColumn + " = " + type + " AND " + idColumn + " = " + id, new String[] {});

				if (cursor != null)
				{
					if (cursor.getCount() == 0) {
						cursor.close();
					}
					else {
						cursor.close();
						bOK = true;
					}
				}
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"ItemExists Exception : " + e.toString());
				if (cursor != null) { cursor.close(); }
			}
		}
		return bOK;
	}

	/**
	 * Does not check db itself. Callers reach it only after a check that already fails on a null
	 * handle, or inside a try block that turns the resulting exception into false.
	 */
	private final boolean insertItem(int type,int id,byte[] data,int size) {
		ContentValues values = new ContentValues();
		values.put(typeColumn, type);
		values.put(idColumn, id);
		values.put(dataColumn, data);
		values.put(sizeColumn, size);

		// SQLiteDatabase.insert returns -1 on failure, which includes inserting a (type, id) pair
		// that already exists.
		return (db.insert(tableName, null, values) != -1);
	}

	public final void deleteType(int type) {
		if (db != null) {
			try {
				// Removes every row of the given type; the number removed is only logged, not
				// returned.
				int deleted = db.delete(tableName,typeColumn + "=" + type, new String[] {});
				DebugLog.logDebug(4,"DeleteType - Deleted " + deleted + " Records...");
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"WriteItem Exception : " + e.toString());
			}
		}
	}

	public final boolean deleteItemById(int type, int id) {
		boolean bOK = false;
		if (db != null) {
			try {
				int deleted = db.delete(tableName,typeColumn + "=" + type + " AND " + idColumn + " = " + id, new String[] {});
				DebugLog.logDebug(4,"DeleteItemById - Deleted " + deleted + " Records...");
				// Reports success only when at least one row matched both the type and the id.
				if (deleted > 0) {
					bOK = true;
				}
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"WriteItem Exception : " + e.toString());
			}
		}
		return bOK;
	}

	public final boolean indexToId(int type, int index, IntHolder id) {
		boolean bOK = false;
		Cursor cursor = null;

		if (db != null) {
			try {
				// Without ORDER BY, rows come back in whatever order SQLite returns them, so index
				// is a zero-based position in that order, not a stable id.
				cursor = db.rawQuery("SELECT " + typeColumn + "," + idColumn + " FROM " + tableName + " WHERE " + typeColumn + " = " + type, new String[] {});
				if (cursor != null)
				{
					if (index > cursor.getCount()) {
						bOK = false;
					}
					else {
						cursor.moveToPosition(index); id.value = cursor.getInt(1); bOK = true;
					}
					cursor.close();
				}
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"IndexToID Exception : " + e.toString());
				if (cursor != null) { cursor.close(); }
			}
		}
		return bOK;
	}

	public final boolean readItem(int type, int id, ByteArrayHolder item) {
		Cursor cursor = null;
		boolean bOK = false;

		if (db != null) {
			try {
				// At most one row can match, because (type, id) is the primary key.
				cursor = db.rawQuery("SELECT " + dataColumn + "," + sizeColumn + " FROM " + tableName + " WHERE " + typeColumn + " = " + type + " AND " + idColumn + " = " + id, new String[] {});
				if (cursor != null)
				{
					if (cursor.getCount() == 0) {
						cursor.close();
					}
					else
					{
						DebugLog.logDebug(4,"GetItemById - Found " + cursor.getCount() + " Records...");
						if (cursor.moveToFirst() == false) {
							// If moveToFirst fails here, the method still returns true, with
							// length set to 0 and data left as it was.
							item.length = 0; 
						}
						else {
							item.data = cursor.getBlob(0);
							// length comes from the stored size column, not from the length of the
							// blob itself.
							item.length = cursor.getInt(1);
						}
						cursor.close();
						bOK = true;
					}
				}		

			}
			catch (Exception e) {
				DebugLog.logWarning(4,"GetItemById Exception : " + e.toString());
				if (cursor != null) { cursor.close(); }
			}	
		}
		return bOK;
	}

	public final boolean loadItemById(int type, int id, Codec kData) {
		boolean bOK = false;
		ByteArrayHolder item = new ByteArrayHolder();
		
		try {
			if (readItem(type, id, item)) {
				// The blob is passed to kData through write, and the stored size is kept in its
				// mode field.
				kData.write(item.data); kData.mode = item.length; bOK = true;
			}
		}
		catch (Exception e) {
			DebugLog.logWarning(4,"GetItemById Exception : " + e.toString());
		}
		return bOK;
	}
	
	public final boolean writeItemById(int type, int id, byte[] data, int size) {

		boolean bOK = false;

		try {
			// Update if the row exists, insert otherwise; the existence check and the write run as
			// separate statements.
			if (itemExists(type,id)) {
				ContentValues values = new ContentValues();
				values.put(typeColumn, type);
				values.put(idColumn, id);
				values.put(dataColumn, data);
				values.put(sizeColumn, size);

				// All four columns are rewritten, so after an update the stored size is the size
				// passed to this call.
				int rows = db.update(tableName,values,typeColumn + " = " + type + " AND " + idColumn + " = " + id, new String[] {});
				if (rows != 0) {
					bOK = true;
				}
			}
			else {
				bOK = insertItem(type,id,data,size);
			}
		}
		catch (Exception e) {
			DebugLog.logWarning(4,"WriteItem Exception : " + e.toString());
		}
		return bOK;
	}

	public final boolean addRecord(int type, IntHolder id, Codec kData) {
		boolean bOK = false;

		try {
			// The size saved is the full length of the bytes returned by read; a null result
			// stores nothing and returns false.
			byte[] data = kData.read();
			if (data != null) {
				bOK = addItem(type, id, data, data.length);
			}
		}
		catch (Exception e) {
			DebugLog.logWarning(4,"WriteItem Exception : " + e.toString());
		}
		return bOK;
	}

	public final boolean addItem(int type, IntHolder id, byte[] data, int size) {

		boolean bOK = false;

		// nextIdForType sets id.value before the insert, so it holds the computed id even when the
		// insert itself fails.
		if (nextIdForType(type, id)) {
			bOK = insertItem(type, id.value, data, size);
		}
		else {
			DebugLog.logWarning(4,"AddItem - GetNextId Failure... ");
		}
		return bOK;
	}

	public final boolean getAllItems(Codec[] outputParams) {
		boolean bOK = false;
		Cursor cursor = null;

		if (db != null) {
			try {
				// The type is fixed in the query as 25088; the caller does not choose it.
				cursor = db.rawQuery("SELECT " + dataColumn + "," + sizeColumn + " FROM " + tableName + " WHERE " + typeColumn + " = 25088", new String[] {});
				if (cursor != null)
				{
					if (cursor.getCount() == 0) {
						cursor.close();
					}
					else
					{
						DebugLog.logDebug(4,"GetAllItems - Found " + cursor.getCount() + " Records...");
						if (cursor.moveToFirst())
						{
							int i = 0;
							// Row i goes into outputParams[i], and the loop stops when rows run
							// out or the array is full: 3 rows with 2 slots fill slots 0 and 1.
							// The first row is written before any length check, so an empty array
							// throws and the method returns false.
							do {
								byte[] kData = cursor.getBlob(0);
								i++;
								outputParams[i-1].write(kData);
							} 
							while (cursor.moveToNext() && outputParams.length > i);
						}
						cursor.close();
						bOK = true;
					}
				}
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"GetAllItems Exception : " + e.toString());
			}
		}
		return bOK;
	}

	public final int getItemCount(int type) {
		int count = 0; Cursor cursor=null;
		if (db != null) {
			try {
				// The count is taken from a cursor over all matching rows; 0 also stands for a
				// null handle or a query error.
				cursor = db.rawQuery("SELECT " + typeColumn + "," + idColumn + " FROM " + tableName + " WHERE " + typeColumn + " = " + type, new String[] {});
				if (cursor != null)
				{
					count = cursor.getCount(); cursor.close();
				}
			}
			catch (Exception e) {
				DebugLog.logWarning(4,"GetItemCount Exception : " + e.toString());
				if (cursor != null) { cursor.close(); }
			}
		}
		return count;
	}

	public final boolean writeRecordById(int type, int id, Codec kData) {		
		boolean bOK = false;
		
		try {
			// Uses the same conversion as addRecord, but the id is chosen by the caller and an
			// existing row at that id is replaced.
			byte[] data = kData.read();
			if (data != null) { 
				bOK = writeItemById(type, id, data, data.length); 
			}
		}
		catch (Exception e) {
			DebugLog.logWarning(4,"WriteItem Exception : " + e.toString());
		}
		return bOK;
	}

}
