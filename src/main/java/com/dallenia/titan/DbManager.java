package com.dallenia.titan;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps finished events in a SQLite file, named after the connection string plus ".db", until an
 * upload delivers them.
 */
final class DbManager
{
  private final String path;
  private SQLiteDatabase db = null;
  private boolean initialized = false;

  public DbManager(String connection_string)
  {
    path = connection_string + ".db";
  }

  public final void setInitialized(boolean set)
  {
    initialized = set;
  }

  public final TitanError init(boolean localDatabase)
  {
    initialized = localDatabase;
    try
    {
      db = SQLiteDatabase.openOrCreateDatabase(path, null);
      db.execSQL("CREATE TABLE IF NOT EXISTS events (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, time INTEGER, data TEXT)");
    }
    catch (SQLException e)
    {
      return TitanError.titan_error_bad_path;
    }
    return TitanError.titan_error_success;
  }

  public final TitanError store(String name, String data)
  {
    if (!initialized || db == null)
      return TitanError.titan_error_coinitialize_not_called;
    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("time", System.currentTimeMillis());
    values.put("data", data);
    return db.insert("events", null, values) == -1 ? TitanError.titan_error_write : TitanError.titan_error_success;
  }

  /**
   * Every stored event, oldest first, under "events"; key is the last row id taken.
   */
  public final PendingRequest pending() throws JSONException
  {
    PendingRequest request = new PendingRequest(this);
    JSONArray events = new JSONArray();
    Cursor cursor = db.query("events", new String[] { "_id", "name", "time", "data" }, null, null, null, null, "_id");
    try
    {
      while (cursor.moveToNext())
      {
        JSONObject event = new JSONObject();
        event.put("name", cursor.getString(1));
        event.put("time", cursor.getLong(2));
        event.put("data", new JSONArray(cursor.getString(3)));
        events.put(event);
        request.key = cursor.getString(0);
        request.count++;
      }
    }
    finally
    {
      cursor.close();
    }
    request.params.put("events", events);
    return request;
  }

  public final void remove(PendingRequest request)
  {
    db.delete("events", "_id <= ?", new String[] { request.key });
  }
}
