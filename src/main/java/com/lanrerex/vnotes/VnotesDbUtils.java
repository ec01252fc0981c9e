package com.lanrerex.vnotes;

import android.database.sqlite.SQLiteStatement;

import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.integration.app.VnotesServiceManager;
import com.lanrerex.integration.database.Values;
import com.lanrerex.integration.database.QueryCursor;
import com.lanrerex.integration.database.DbColumns;
import com.lanrerex.integration.database.Database;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.auth.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Vnotes DB access helpers, usable both from the content provider and from
 * the background service: opening and upgrading the DB and inserting,
 * updating and deleting records with change tracking.
 */
public final class VnotesDbUtils implements DbColumns {
  
  /** The standard DB and the extended DB kept on external storage. */
  private static PendingOp[] dbSlots = {
    new PendingOp("vnotes_db", false),
    new PendingOp("vnotes_db_ex", true)
  };

/**
 * Open a DB connection given the DB Type (can be standard or extended).
 * 
 * @param dbType the db type
 * @return the database, or null on failure
 */
  public static Database openDb(int dbType) {
    Database vnotesDb = null;
    /* if our vnotes DB is already open we hand it out again and    */
    /* count one more user.                                          */
    synchronized (dbSlots[dbType]) {
      if (dbSlots[dbType].target != null) {
        dbSlots[dbType].state++;
        vnotesDb = dbSlots[dbType].target;
        return vnotesDb;
      }
      
      try {
        /* lets determine if we are requesting the "standard Vnotes DB"*/
        /* or the extended one (resides on external storage).          */
        String dbPath = null;
        
        if (!dbSlots[dbType].modified) {
          dbPath = dbSlots[dbType].label;
        } else {
          dbPath =
            FileOperations.getInstance().getExternalStoragePath() + File.separator +
            VnoteUtils.getVnoteFolderName() + File.separator +
            dbSlots[dbType].label;
        }
            
        dbSlots[dbType].target = Database.open(dbPath);
        if (dbSlots[dbType].target == null) {
          DebugLog.logError(28, "VNOTES DB OpenDatabase Error");
          return vnotesDb;
        }
        dbSlots[dbType].target.opened = dbSlots[dbType].modified; 
        
        int oldVersion = dbSlots[dbType].target.getVersion();
        if (oldVersion == 0) {
          dbSlots[dbType].target.setVersion(4);
        } else if (oldVersion < 2) {
          dbSlots[dbType].target.setVersion(2);
        }
        DebugLog.logInfo(28, "VNOTES Provider DB Open. Version = " +
            oldVersion);
        if (oldVersion > 0 && oldVersion < 4) {
          upgradeDb(dbSlots[dbType].target, oldVersion);
        }
        
        if (!createTables(dbSlots[dbType].target)) {
          dbSlots[dbType].target.close();
          dbSlots[dbType].target = null;
          DebugLog.logError(28, "VNOTES DB Open Error");
          return vnotesDb;
        }
      } catch (Exception e) {
        DebugLog.logError(28, "CM_VnotesDbUtils OpenDB() Exception %s",
                e.toString());
        if (dbSlots[dbType].target != null) {
          dbSlots[dbType].target.close();
        }
        dbSlots[dbType].target = null;
        return vnotesDb;
      }
      
      dbSlots[dbType].state++;
      vnotesDb = dbSlots[dbType].target;
    }
    
    return vnotesDb;
  }
  
  /**
   * Closes a DB connection given the DB type (can be standard or extended).
   * The DB is really closed once its last user has closed it.
   * 
   * @param dbType the db type
   */
  public static void closeDb(int dbType) {
    synchronized (dbSlots[dbType]) {
      DebugLog.assertCondition(dbSlots[dbType].state > 0);
      dbSlots[dbType].state--;
      if (dbSlots[dbType].state == 0) {
        /* now we close the store */
        dbSlots[dbType].target.close();
        dbSlots[dbType].target = null;
      }
    }
  }
   
  /**
   * Inserts a record into the vnotes table.
   * 
   * @param vnotesDb - the open DB where the Vnotes Tables reside.
   * @param vnotesContent - the values to insert.
   * @return - <b>vnoteRecId</b> This is the integer Rec Id for the
   * newly inserted Vnotes Record, or -1 on an exception.
   */
  public static int insertVnote(Database vnotesDb, Values vnotesContent) {
    try {
      /* lets protect ourselves in case no content is passed in */
      Values saveContent = null;
      if (vnotesContent != null) {
        saveContent = new Values(vnotesContent); 
      } else {
        saveContent = new Values();
      }
      
      /* folder and status are reported with the change notification */
      int dirId = 0;
      if (saveContent.values.containsKey("dir_id")) {
        dirId = saveContent.values.getAsInteger("dir_id");
      }
      int status = 0;
      if (saveContent.values.containsKey("status")) {
        status = saveContent.values.getAsInteger("status");
      }
      
      long vnoteRecId = -1;
      boolean success = true;
      
      /* okay insert the new Vnotes record into the Vnotes DB */
      /* Use transaction management on the DB to avoid failure. */
      synchronized (vnotesDb.locks[0]) {
        vnotesDb.beginTransaction();
        
        try {
          vnoteRecId = vnotesDb.insert("vnotes", saveContent);
          if (vnoteRecId <= 0) {
            DebugLog.logError(28, "Vnotes INSERT Failed");
          }
        } catch (Exception e) {
          DebugLog.logError(28, "InsertVnotes Exception %s", e.toString());
          vnotesDb.endTransaction();
          success = false;
        }
        
        if (success) {
          vnotesDb.commitTransaction();
        }   
      }
      
      /* before leaving we will send out a vnote change update message */
      if (success) {
        VnotesServiceManager.getInstance().broadcastChanged
            (-1L, "insert", (int) vnoteRecId, 0, 0,
                dirId, status);
      }
      
      return (int) vnoteRecId;
    } catch (Exception e) {
      DebugLog.logError(28, "InsertVnotes Exception %s", e.toString());
    }
    
    return -1;
  }
  
  /**
   * Inserts a vnotes record together with its associated vnotes_mime
   * record in one transaction.
   * 
   * @param vnotesDb - the open DB where the Vnotes Tables reside.
   * @param vnotesContent - the values of the vnotes record; must not be null.
   * @param vnotesMimeContent - the values of the vnotes_mime record, or null.
   * Its record_id is filled in here.
   * @return - <b>vnoteRecId</b> This is the integer Rec Id for the
   * newly inserted Vnotes Record.  An error on the INSERT action will
   * result in a -1 being returned.
   */
  public static int insertVnoteWithMime(Database vnotesDb, 
      Values vnotesContent, Values vnotesMimeContent) {
    try {
      Values saveContent = null;
      if (vnotesContent != null) {
        saveContent = vnotesContent;
      } else {
        DebugLog.logError(28, "Invalid input %s",
                (vnotesContent == null ? "null" : "valid"));
        // the input vnotesContent shall not be null
        return -1;
      }
      
      /* folder and status are reported with the change notification */
      int dirId = 0;
      if (saveContent.values.containsKey("dir_id")) {
        dirId = saveContent.values.getAsInteger("dir_id");
      }
      int status = 0;
      if (saveContent.values.containsKey("status")) {
        status = saveContent.values.getAsInteger("status");
      }
      
      /* the mime record must not specify its record id; it gets the */
      /* id of the new vnotes record.                                 */
      
      boolean success = true;
      long vnoteRecId = -1;
      // check the input vnotesMimeContent valid or not
      if (vnotesMimeContent != null) {
        if (vnotesMimeContent.values.containsKey("record_id")) {
          DebugLog.logError(28, "VnotesMime should not specfiy Record ID");
          return -1;
        }
        if (!vnotesMimeContent.values.containsKey(
            "file_type")) {
          DebugLog.logError(28, "VnotesMime INSERT Missing File Type");
          return -1;
        }
        if (!vnotesMimeContent.values.containsKey(
            "filename_only")) {
          DebugLog.logError(28, "VnotesMime INSERT Missing Filename");
          return -1;
        }
      }
      
      /* okay insert the new Vnotes record into the Vnotes DB */
      /* Use transaction management on the DB to avoid failure.          */
      synchronized (vnotesDb.locks[0]) {
        vnotesDb.beginTransaction();
        
        try {
          vnoteRecId = vnotesDb.insert
              ("vnotes", saveContent);
          if (vnoteRecId <= 0) {
            success = false;
            DebugLog.logError(28, "Vnotes INSERT Failed");
          }
          
          if (vnotesMimeContent != null) {
            vnotesMimeContent.values.put("record_id",
                    Integer.valueOf ((int) vnoteRecId));
            if (vnotesDb.insert("vnotes_mime",
                vnotesMimeContent) <= 0) {
              success = false;
              DebugLog.logError(28, "VnotesMime INSERT Failed");
            }
          }
        } catch (Exception e) {
          success = false;
          DebugLog.logError(28, "InsertVnotes Exception %s", e.toString());
        }
        
        if (success == true) {
          vnotesDb.commitTransaction();
        } else {
          vnotesDb.endTransaction();
          vnoteRecId = -1;
        }
      }
      
      /* before leaving we will send out a vnote change update message */
      if (success && vnoteRecId > 0) {
        VnotesServiceManager.getInstance().broadcastChanged
            (-1L, "insert", (int) vnoteRecId, 0, 0,
                dirId, status);
      }
      
      return (int) vnoteRecId;
    } catch (Exception e) {
      DebugLog.logError(28, "InsertVnotes Exception %s", e.toString());
    }
    
    return -1;
  }
  
  /**
   * Updates a generic set of records in a given Vnotes table.
   * 
   * @param vnotesDb - the open DB where the Vnotes Tables reside.
   * @param changeTracking - whether a change record is to be written.
   * @param tableName - "vnotes" or "vnotes_mime".
   * @param vnoteRecId - the vnotes record the change record refers to.
   * @param vnotesContent - the values to update with.
   * @param whereClause - This is the clause that will qualify all of
   * the records that are to be manipulated with this update.
   * @return - <b>updateRows</b> This is the integer number of Vnotes
   * rows effected by the update.  If an error occurred then zero is returned.
   */
  public static int updateWhere(Database vnotesDb, boolean changeTracking, 
      String tableName, int vnoteRecId, Values vnotesContent, 
      String whereClause) {
    return updateWhere(vnotesDb, changeTracking, tableName, vnoteRecId, vnotesContent,
        whereClause, null);
  }

  /**
   * Updates as above, binding whereArgs to the ?s in whereClause.
   */
  public static int updateWhere(Database vnotesDb, boolean changeTracking, 
      String tableName, int vnoteRecId, Values vnotesContent, 
      String whereClause, String[] whereArgs) {
    int updateRows = 0;
    int destFolder = -1;
    int sourceFolder = -1;
    ObjectRef destFolderRef = new ObjectRef(0);
    ObjectRef sourceFolderRef = new ObjectRef(0); 
    String guid = "";
    int transcribeRate = -1;
    ObjectRef sourceRate = new ObjectRef(0);
    try {
      long xactionId = -1;
      DebugLog.logInfo(28, "update table is %s", tableName);
      
      /* after the checks below updateVnotesDir flags a folder/status  */
      /* change of a vnotes record and changeTracking a transcribe     */
      /* change of a vnotes_mime record.                               */
      boolean updateVnotesDir = false;
      
      Object lock;
      if (tableName.compareTo("vnotes") == 0) {
        lock = vnotesDb.locks[0];
        if (changeTracking) {
          if (vnotesContent.values.containsKey("dir_id")) {
            destFolder = vnotesContent.values.getAsInteger("dir_id");
          }
          if (vnotesContent.values.containsKey("status")) {
            sourceFolder = vnotesContent.values.getAsInteger("status");
          }
          if (vnoteRecId <= 0) {
            /* if no record ID then no go */
            DebugLog.logInfo(28, "Change Updates Not Done for RecId %d",
                    vnoteRecId);
          } else {
            if (!loadVnoteState(vnotesDb, vnoteRecId, destFolderRef, sourceFolderRef)) {
              DebugLog.logInfo(28, "Change Updates Not Done for RecId %d",
                      vnoteRecId);
            } else {
              boolean updateChange = false;
              if (destFolder != -1 && destFolder != (Integer) destFolderRef.value) {
                updateChange = true;
              }
              if (sourceFolder != -1 && sourceFolder != (Integer) sourceFolderRef.value) {
                updateChange = true;
              }
              updateVnotesDir = updateChange;
              DebugLog.logInfo(28, "Updates with update_changes = "
                      + updateChange + " RecId " + vnoteRecId);
            }
          }
        }
        changeTracking = false;
      } else if (tableName.compareTo("vnotes_mime") == 0) {
        lock = vnotesDb.locks[1];
        if (changeTracking) {
          if (vnotesContent.values.containsKey("mime_guid")) {
            guid = vnotesContent.values.getAsString("mime_guid");
          }
          if (vnotesContent.values.containsKey("transcribe_rate")) {
            transcribeRate = vnotesContent.values.getAsInteger("transcribe_rate");
          }
          if (!loadTranscribeRate(vnotesDb, guid, sourceRate)) {
            changeTracking = false;
            DebugLog.logInfo(28, "Change Updates Mime table Not Done for RecId %d", vnoteRecId);
          } else {
            if (Strings.isBlank(guid) && transcribeRate == (Integer) sourceRate.value
                && transcribeRate == -1) {
              changeTracking = false;
            }
            DebugLog.logInfo(28, "Updates Mime with update_changes = "
                    + changeTracking + " Guid " + guid);    
          }
        }
      } else {
        DebugLog.logError(28, "VnotesDB Delete, Invalid Table %s", tableName);
        return 0;
      }
      boolean success = true;
      synchronized (lock) {
        vnotesDb.beginTransaction();
        try {
          updateRows = vnotesDb.update(tableName, vnotesContent, whereClause, whereArgs);
          if (updateVnotesDir || changeTracking) {
            xactionId = insertChangeRecord(vnotesDb, "update", vnoteRecId, (Integer) destFolderRef.value,
                    (Integer) sourceFolderRef.value, destFolder == -1 ? 0 : destFolder, sourceFolder == -1 ? 0 : sourceFolder,
                    guid, (Integer) sourceRate.value, transcribeRate);
            if (xactionId <= 0) {
              success = false;
              DebugLog.logError(28, "Changes INSERT Failed");
              vnotesDb.endTransaction();
            }
          }
        } catch (Exception e) {
          success = false;
          DebugLog.logError(28, "Update Exception %s", e.toString());
          vnotesDb.endTransaction();
        }
        if (success) {
          vnotesDb.commitTransaction();
        }
      }
      
      /* before leaving we will send out a vnote change update message */
      if (updateVnotesDir && success) {
        VnotesServiceManager.getInstance().broadcastChanged(xactionId,
                       "update", vnoteRecId, 
                       (Integer) destFolderRef.value, 
                       (Integer) sourceFolderRef.value, destFolder, sourceFolder);
      } else if (changeTracking && success) {
        VnotesServiceManager.getInstance().broadcastMimeChanged(xactionId,
                "update", vnoteRecId, guid, (Integer) sourceRate.value, transcribeRate);
      }
      return updateRows;
    } catch (Exception e) {
      DebugLog.logError(28, "Update Exception %s", e.toString());
    }
    
    /* if we made it this far then something was wrong */
    return 0;
  }
  
  
  /**
   * Delete a row with this whereClause for tableType (VnotesMime or Vnotes).
   * 
   * @param vnotesDb the vnotes db
   * @param changeTracking the change tracking
   * @param tableType the table type
   * @param vnoteRecId the vnote rec id
   * @param whereClause the where clause
   * @return the number of deleted rows
   */
  public static int deleteRecord(Database vnotesDb, boolean changeTracking, 
      String tableType, int vnoteRecId, String whereClause) {
    return deleteRecordInTable(vnotesDb, changeTracking, tableType, vnoteRecId, 
        whereClause, null, false);
  }

  /**
   * Deletes as above, binding whereArgs to the ?s in whereClause.
   */
  public static int deleteRecord(Database vnotesDb, boolean changeTracking, 
      String tableType, int vnoteRecId, String whereClause, String[] whereArgs) {
    return deleteRecordInTable(vnotesDb, changeTracking, tableType, vnoteRecId, 
        whereClause, whereArgs, false);
  }
  
  /**
   * Delete Record In Table.  With change tracking on a vnotes record the
   * record is only moved or flagged as deleted and a change record is
   * written; otherwise the rows are removed.
   * 
   * @param vnotesDb the vnotes db
   * @param changeTracking the change tracking
   * @param tableType the table type
   * @param vnoteRecId the vnote rec id
   * @param whereClause the where clause
   * @param whereArgs the values bound to the ?s in whereClause, or null
   * @param useDelField whether to flag the record instead of moving it
   * @return the int
   */
  public static int deleteRecordInTable(Database vnotesDb, boolean changeTracking, 
      String tableType, int vnoteRecId, String whereClause, String[] whereArgs, boolean useDelField) {
    boolean success = true;
    long xactionId = -1;
    ObjectRef destFolder = new ObjectRef(0);
    ObjectRef sourceFolder = new ObjectRef(0); 
    try {
      String table = null;
      if (tableType.equals("vnotes")) {
        table = "vnotes";
        if (changeTracking) {
          /* if no record ID then no go */
          if (vnoteRecId <= 0) {
            changeTracking = false;
            DebugLog.logInfo(28, "Change Updates Not Done for RecId %d",
                    vnoteRecId);
          } else if (!loadVnoteState(vnotesDb, vnoteRecId, destFolder, sourceFolder)) {
            changeTracking = false;
          }
        }
      } else if (tableType.equals("vnotes_mime")) {
        table = "vnotes_mime";
        changeTracking = false;
      } else if (tableType.equals("changes")) {
        table = "changes";
        changeTracking = false;
      } else {
        DebugLog.logError(28, "VnotesDB Delete, Invalid Table %s", tableType);
        return 0;
      }
      
      ObjectRef deleteRows = new ObjectRef(0); 
      
      Object lock;
      lock = vnotesDb.locks[0];
      synchronized (lock) {
        vnotesDb.beginTransaction();
        
        try {
          if (!changeTracking) {
            if (table.equals("vnotes_mime")) {
              deleteRows.value = deleteVnotesMimes(vnotesDb,
                    vnoteRecId, whereClause, whereArgs);
            } else {
              deleteRows.value = vnotesDb.delete(table, whereClause, whereArgs);
            }
            
            if (table.equals("vnotes")) {
              /* now let's purge any vnotes_mime records associated with this vnotes. */
              deleteVnotesMimes(vnotesDb, vnoteRecId, null, null);
            }
          } else {
            if (useDelField) {
              success = setDeleteField(vnotesDb, destFolder,
                      Integer.toString(vnoteRecId), deleteRows);
            } else {
              success = updateFolderIds(vnotesDb, destFolder,
                    Integer.toString(vnoteRecId), deleteRows);
            }
            if (!success) {
              DebugLog.logError(28, "Set Delete Field Failed");
              vnotesDb.endTransaction();
            } else {
              deleteRows.value = 1;
            }
          }
          
          /* before leaving we add a change record to the changes table */
          if (changeTracking && success) {
            xactionId = insertChangeRecord(vnotesDb, "delete",
                    vnoteRecId, (Integer) destFolder.value, (Integer) sourceFolder.value, 0, 0, null, 0, 0);
            if (xactionId <= 0) {
              // the DB action without its change record would leave us
              // out of synch, so the whole thing is rolled back.
              success = false;
              DebugLog.logError(28, "Changes INSERT Failed");
              vnotesDb.endTransaction();
            }
          }
        } catch (Exception e) {
          success = false;
          DebugLog.logError(28, "Delete Exception %s", e.toString());
          vnotesDb.endTransaction();
        }
        
        if (success) {
          vnotesDb.commitTransaction();
        }
      }
      
      /* before leaving we will send out a vnote change update message */
      if (changeTracking && success) {
        VnotesServiceManager.getInstance().broadcastChanged(xactionId, 
            "delete", vnoteRecId, 
            (Integer) destFolder.value, (Integer) sourceFolder.value, 0, 0);
      }
      return (Integer) deleteRows.value;
      
    } catch (Exception e) {
      DebugLog.logError(28, "Delete Exception %s", e.toString());
    }
    /* if we made it this far then something was wrong */
    return 0;
  }
  
  /**
   * Delete a list of Vnotes records, either by flagging them as deleted or
   * by moving them on to their next folder.  The folder of the first
   * record in the list decides for the whole list.
   */
  public static int deleteBulk(Database vnotesDb, String vnotesList, boolean updateStatus) {
    DebugLog.logInfo(28, "DeleteBulkList with VnotesList = " + vnotesList);
    
    /* reset our number of deleted rows to start with */
    ObjectRef deleteRows = new ObjectRef(0); 
    
    try {
      ObjectRef destFolder = new ObjectRef(0);
      ObjectRef sourceFolder = new ObjectRef(0); 
      
      StringTokenizer tokens = new StringTokenizer(vnotesList, ",");
      Integer tempId = null;
      
      if (tokens.hasMoreTokens()) {
        tempId = new Integer(tokens.nextToken());
      }
      
      /* without a first record id or its state nothing is done */
      if (tempId == null) {
        return (Integer) deleteRows.value;
      }
      if (!loadVnoteState(vnotesDb, tempId.intValue(), destFolder, sourceFolder)) {
        return (Integer) deleteRows.value;
      }
      /* kick off the update of main record to "delete" zone             */
      boolean success;
      if (updateStatus) {
        success = setDeleteField(vnotesDb, destFolder, vnotesList, deleteRows);
      } else {
        success = updateFolderIds(vnotesDb, destFolder, vnotesList, deleteRows);
      }
      
      if (success) {
        DebugLog.logInfo(28, "DeleteBulkList with VnotesList = " + vnotesList +
                             " Count = " + deleteRows);
        /* now lets send out our event to the event monitor services.    */
        VnotesServiceManager.getInstance().broadcastChanged
          (0L, "delete_bulk", 0, 0, 0, 0, 0);
      } else {
        DebugLog.logInfo(28, "DeleteBulkList failed");
      }
      
      return (Integer) deleteRows.value;
    } catch (Exception e) {
      DebugLog.logError(28, "DeleteBulkList Exception %s", e.toString());
    }
    
    return 0;
  }
  
  /**
   * Physically deletes a given vnotes record in "vnotes" together with its
   * vnotes_mime records.
   * 
   * @param vnotesDb the vnotes db
   * @param vnoteRecId the vnote rec id
   */
  public static void deleteVnotesRecord(Database vnotesDb, int vnoteRecId) {
    boolean success = true;
    
    synchronized(vnotesDb.locks[0]) {
      
      /* let's start the ensuing transaction here.                     */
      vnotesDb.beginTransaction();
      
      try {
        /* now let's purge any vnotes_mime records associated with this vnotes. */
        deleteVnotesMimes(vnotesDb, vnoteRecId, null, null);
        
        int deleteRows = vnotesDb.delete("vnotes", 
        "_id=" + vnoteRecId);
        DebugLog.logInfo(28, "DeleteVnotesRecord with VnoteId = " + vnoteRecId + " Count = " + deleteRows);
      } catch (Exception e) {
        success = false;
        DebugLog.logError(28, "DeleteVnotesRecord Exception %s", e.toString());
      }
    }
    if (success) {
      vnotesDb.commitTransaction();
    } else {
      vnotesDb.endTransaction();
      DebugLog.logError(28, "DeleteVnotesRecord failed.");
    }
  }
  
  /**
   * Queries a given Vnotes table.
   * 
   * @param vnotesDb - the open DB where the Vnotes Tables reside.
   * @param tableName - This is the name of the Vnotes Table to be
   * queried.
   * @param projection - the columns to return.
   * @param whereClause - This is the WhereClause that will be used to
   * qualify the rows that are to be represented by the Query.
   * @param sortOrder - the sort order.
   * @return - the cursor, or null on an exception.
   */
  public static QueryCursor queryDb(Database vnotesDb, String tableName,
      String[] projection, String whereClause, String sortOrder) {
    return queryDb(vnotesDb, tableName, projection, whereClause, null, sortOrder);
  }

  /**
   * Queries as above, binding whereArgs to the ?s in whereClause.
   */
  public static QueryCursor queryDb(Database vnotesDb, String tableName,
      String[] projection, String whereClause, String[] whereArgs, String sortOrder) {
    try {
      return vnotesDb.query(tableName, whereClause, whereArgs, projection, sortOrder);
    } catch (Exception e) {
      DebugLog.logError(28, "QueryDB Exception %s", e.toString());
    }
    
    return null;
  }

  /**
   * Creates the Vnotes DB Tables if they are not already there.
   */
  private static boolean createTables(Database vnotesDb) {
    boolean success = true;
    
    try {
      DebugLog.logInfo(28, "VNOTES Provider Tables Open. Version = " +
                       vnotesDb.getVersion());
      
      /* create our base vnotes records table on a "IF NOT EXISTS" basis */
      vnotesDb.execSQL("create table IF NOT EXISTS vnotes ( _id integer primary key autoincrement, dir_id integer null, sender_name text null, sender_mdn text null, sender_email text null, subject text null, recipient_mdns text null, recipient_emails text null, previous_sender text null, guid text null, in_reply_to_guid text null, in_reply_to_name text null, uri text null, status integer null, out_timestamp integer null, sent_timestamp integer null, recv_timestamp integer null, read_timestamp integer null, repl_timestamp integer null, fwd_timestamp integer null, forward_to_guid text null, is_deleted integer default 0, txt_summary text null );");
      
      /* create our vnotes mime records table on a "IF NOT EXISTS" basis */
      vnotesDb.execSQL("create table IF NOT EXISTS vnotes_mime ( record_id integer not null, file_type integer null, file_order integer null, filename_only text not null, file_size integer null, duration integer null, transcribe_rate integer null, mime_guid text not null, primary key(record_id,file_type,file_order) );");
      
      /* create our vnotes changes records table on a "IF NOT EXISTS" basis */
      vnotesDb.execSQL("create table IF NOT EXISTS changes ( _id integer primary key autoincrement, operation text not null, record_id integer null, old_dir_id integer null, old_status integer null, new_dir_id integer null, new_status integer null, guid text null, old_rate integer null, new_rate integer null  );");
    } catch (Exception e) {
      DebugLog.logError(28, "CM_VnotesDbUtils OpenVnotesDbTables() Exception %s", 
                        e.toString());
      success = false;
    }
    
    return success;
  }
  
  /**
   * Upgrades the Vnotes DB Tables from version 2 or 3 to version 4.
   */
  private static boolean upgradeDb(Database vnotesDb, int oldVersion) {
    switch(oldVersion) {
    case 2:
      try {
        DebugLog.logDebug(28,
          "CM_VnotesDbUtils UpgradeVnotesDb() old %d new %d",
          oldVersion, 4);
        
        vnotesDb.execSQL("ALTER TABLE vnotes ADD txt_summary text null" + ";");
        vnotesDb.execSQL("ALTER TABLE vnotes_mime ADD transcribe_rate integer null" + ";");
        vnotesDb.execSQL("ALTER TABLE vnotes_mime ADD mime_guid text null" + ";");
        vnotesDb.execSQL("ALTER TABLE changes ADD guid text null" + ";");
        vnotesDb.execSQL("ALTER TABLE changes ADD old_rate integer null" + ";");
        vnotesDb.execSQL("ALTER TABLE changes ADD new_rate integer null" + ";");
        
        vnotesDb.setVersion(4);
        DebugLog.logInfo(28, "VNOTES Provider Upgrade. oldVersion = " +
          oldVersion + " newVersion = 4");
        return true;
      } catch (Exception e) {
        DebugLog.logError(28, "CM_VnotesDbUtils UpgradeVnotesDb() Exception %s",
          e.toString());
        return false;
      }
    case 3:
      try {
        DebugLog.logDebug(28,
          "CM_VnotesDbUtils UpgradeVnotesDb() old %d new %d",
          oldVersion, 4);
        
        vnotesDb.execSQL("ALTER TABLE vnotes_mime ADD transcribe_rate integer null" + ";");
        vnotesDb.execSQL("ALTER TABLE vnotes_mime ADD mime_guid text null" + ";");
        vnotesDb.execSQL("ALTER TABLE changes ADD guid text null" + ";");
        vnotesDb.execSQL("ALTER TABLE changes ADD old_rate integer null" + ";");
        vnotesDb.execSQL("ALTER TABLE changes ADD new_rate integer null" + ";");
        
        vnotesDb.setVersion(4);
        DebugLog.logInfo(28, "VNOTES Provider Upgrade. oldVersion = " +
          oldVersion + " newVersion = 4");
        return true;
      } catch (Exception e) {
        DebugLog.logError(28, "CM_VnotesDbUtils UpgradeVnotesDb() Exception %s",
          e.toString());
        return false;
      }
    default:
      return false;
    }
  }
  
  /**
   * Queries a given Vnotes record to get original dir_id and status.
   */
  private static boolean loadVnoteState(Database vnotesDb,
      int vnoteRecId, ObjectRef dirIdRef, ObjectRef statusRef) {
    boolean success = false;
    QueryCursor cursor = null;
    String[] columns =
      new String[] {"_id", "dir_id", "status"};
    
    cursor = vnotesDb.query("vnotes", "_id = " + vnoteRecId, columns, null);
    if (cursor == null) {
      return success;
    }
    if (cursor.getCount() == 0) {
      /* just close the cursor, the state fields stay untouched */
      cursor.close();
    } else {
      cursor.moveToFirst();
      dirIdRef.value = cursor.getInt(1);
      statusRef.value = cursor.getInt(2);
      cursor.close();
      success = true;
    }
    return success;
  }
  
  /**
   * Queries a given Vnotes mime record to get original transcribe_rate.
   */
  private static boolean loadTranscribeRate(Database vnotesDb,
      String guid, ObjectRef transcribeRate) {
    boolean success = false;
    QueryCursor cursor = null;
    String[] columns =
      new String[] {"transcribe_rate"};
    
    cursor = vnotesDb.query("vnotes_mime", 
            "mime_guid = '" + String.valueOf(guid).replace("'", "''") + "'", columns, null);
    if (cursor == null) {
      return success;
    }
    if (cursor.getCount() == 0) {
      /* just close the cursor, the rate stays untouched */
      cursor.close();
    } else {
      cursor.moveToFirst();
      transcribeRate.value = cursor.getInt(0);
      cursor.close();
      success = true;
    }
    return success;
  }
  /**
   * Is this file used by some other Vnotes record.
   * 
   * @param vnotesDb the vnotes db
   * @param fileName the file name
   * @param vnoteRecId the vnote rec id
   * @return true, if is file in use by other
   */
  private static boolean isFileInUseByOther(Database vnotesDb,
      String fileName, int vnoteRecId) {
    boolean usedByOther = false;
    QueryCursor cursor = null;
    String[] columns =
      new String[] {"record_id", "filename_only"};
    
    /* lets not fault my caller with cursor leakage by using TryCatch  */
    try {
      cursor = vnotesDb.query("vnotes_mime", 
              "filename_only = '" + String.valueOf(fileName).replace("'", "''") + "'", 
              columns, null);
      if (cursor != null) {
        if (cursor.getCount() == 0) {
          cursor.close();
          return usedByOther;
        }
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
          if (cursor.getInt(0) == vnoteRecId) {
            /* this one is our own record */
          } else {
            /* the file is used by another record */
            usedByOther = true;
            break;
          }
          cursor.moveToNext();
        }
        cursor.close();
      }
    } catch (Exception e) {
      DebugLog.logError(28, "FileInUseByOtherVnotes Exception %s", e.toString());
      if (cursor != null) {
        cursor.close();
      }
    }
    return usedByOther;
  }
  /**
   * Deletes the Vnotes Mime records associated with a vnotes rec Id and their
   * files.  On the standard DB a file is only deleted when no other record
   * uses it.
   * 
   * @param vnotesDb the vnotes db
   * @param vnoteRecId the vnote rec id
   * @param whereClause an extra condition, or null
   * @param whereArgs the values bound to the ?s in whereClause, or null
   * @return the number of deleted rows
   */
  private static int deleteVnotesMimes(Database vnotesDb,
      int vnoteRecId, String whereClause, String[] whereArgs) {
    QueryCursor cursor = null;
    String[] columns =
      new String[] {"record_id", "filename_only"};
    int deleteCount = 0;
    
    /* lets not fault my caller with cursor leakage by using TryCatch  */
    try {
      String where = "record_id = " + vnoteRecId +
             ((whereClause == null) ? "" : " AND " + whereClause);
      cursor = vnotesDb.query("vnotes_mime", where, whereArgs, columns, null);
      if (cursor != null) {
        if (cursor.getCount() == 0) {
          cursor.close();
          return deleteCount;
        }
      } else {
        return deleteCount;
      }
      
      String deleteString;
      
      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++) {
        String filenameOnly = cursor.getString(1);
        
        if (vnotesDb.opened) {
          deleteString = FileOperations.getInstance().getExternalStoragePath() + File.separator 
          + VnoteUtils.getVnoteFolderName();
          deleteString = deleteString + File.separator + filenameOnly;
          DebugLog.logInfo(28, "Deleteting Mime File " + deleteString);
          FileOperations fileOps = FileOperations.getInstance();
          fileOps.deleteFile(deleteString);
        } else {
          // the file may only go once no other record uses it.
          if (!isFileInUseByOther(vnotesDb, filenameOnly, vnoteRecId)) {
            deleteString = filenameOnly;
            DebugLog.logInfo(28, "Deleteting Mime File " + deleteString);
            FileOperations fileOps = FileOperations.getInstance();
            fileOps.deleteFile(deleteString);
            if(filenameOnly.startsWith("VN-")){
              VnoteIdRegistry.releaseByName(filenameOnly);
            }
          }
        }
        cursor.moveToNext();
      }
      cursor.close();
      
      deleteCount = vnotesDb.delete("vnotes_mime", where, whereArgs);
      
      DebugLog.logInfo(28, "DeleteVnotesMimes VnotesId = " + vnoteRecId + " Count = " + deleteCount);
    } catch (Exception e) {
      DebugLog.logError(28, "DeleteVnotesMimes Exception %s", e.toString());
      if (cursor != null) {
        cursor.close();
      }
    }
    return deleteCount;
  }
  /**
   * Inserts a change record for a Vnotes Record.
   */
  private static long insertChangeRecord(Database vnotesDb, String operation,
      int vnoteRecId, int destFolder, int sourceFolder, int newDestFolder,
      int newSourceFolder, String guid, int oldRate, int newRate) {
    long xactionId = -1;
    Values changeContent = new Values();
    changeContent.values.put("operation", operation);
    changeContent.values.put("record_id", Integer.valueOf(vnoteRecId));
    changeContent.values.put("new_dir_id", Integer.valueOf(newDestFolder));
    changeContent.values.put("new_status", Integer.valueOf(newSourceFolder));
    changeContent.values.put("old_dir_id", Integer.valueOf(destFolder));
    changeContent.values.put("old_status", Integer.valueOf(sourceFolder));
    changeContent.values.put("guid", guid);
    changeContent.values.put("old_rate", Integer.valueOf(oldRate));
    changeContent.values.put("new_rate", Integer.valueOf(newRate));
    xactionId = vnotesDb.insert("changes", changeContent);
    
    if (xactionId <= 0) {
      DebugLog.logError(28, "Changes INSERT Failed: %d", xactionId);
    }    
    
    return xactionId;
  }
  
  /**
   * Deletes a record from the changes table.
   * 
   * @param vnotesDb the vnotes db
   * @param xactionId the id of the change record
   */
  public static void deleteChangesRecord(Database vnotesDb, long xactionId) {
    try {
      DebugLog.logInfo(28, "DeleteChangesRecord with Count = "
          + vnotesDb.delete("changes", "_id=" + xactionId));
    } catch (Exception e) {
      DebugLog.logError(28, "DeleteChangesRecord Exception %s", e.toString());
    }
  }
  
  /**
   * Sets the "is_deleted" field of the listed records to 2, keeping them
   * in their folder.
   * 
   * @param vnotesDb the vnotes db
   * @param destFolder the folder of the records
   * @param vnotesList comma separated record ids
   * @param deleteRows receives the number of updated rows
   * @return - true if successful and false if not.
   */
  private static boolean setDeleteField(Database vnotesDb, ObjectRef destFolder,
      String vnotesList, ObjectRef deleteRows) {
    boolean success = false;
      
    deleteRows.value = updateDeleteState(vnotesDb, (Integer) destFolder.value,
            (Integer) destFolder.value, 2, vnotesList);
    if ((Integer) deleteRows.value > 0) {
      success = true;
    }
    
    return success;
  }
  
  /**
   * Sets the status of a vnote and, if asked, clears its "is_deleted" field.
   * 
   * @param vnotesDb the vnotes db
   * @param vnoteRecId the vnote rec id
   * @param clearDeleted whether to set "is_deleted" to 0
   * @param status the new status
   * @return - true if a row was updated and false if not.
   */
  public static boolean updateDeletedItem(Database vnotesDb, int vnoteRecId,
      boolean clearDeleted, long status) {
    boolean success = true;
    try {
      String where = "_id=" + vnoteRecId;
      Values changeContent = new Values();
      if (clearDeleted) {
        changeContent.values.put("is_deleted", Integer.valueOf(0));
      }
      changeContent.putLong("status", status);
      int updateRows = vnotesDb.update("vnotes", changeContent, where);
      DebugLog.logInfo(28, "updateDeletedItem with VnoteId = " + vnoteRecId
          + " Count = " + updateRows + "status: " + status);
      if (updateRows <= 0) {
        success = false;
      }
    } catch (Exception e) {
      DebugLog.logError(28, "SetVnotesDeleteField Exception %s", e.toString());
      success = false;
    }
    return success;
  }
  
  /**
   * Flags all records matching the where clause as deleted and broadcasts a
   * bulk delete to the message manager.
   */
  public static int deleteWhere(Database vnotesDb,
      String whereClause) {
    int deleteRows = 0;
    
    try {
      Values changeContent = new Values();
      changeContent.values.put("is_deleted", Integer.valueOf(1));
      deleteRows = vnotesDb.update("vnotes", changeContent, whereClause);
      DebugLog.logInfo(28, "DeleteBulkList with WhereClause = " + whereClause + " Count = " + deleteRows);
      
      /* now lets send out our event to the event monitor services.    */
      VnotesServiceManager.getInstance().broadcastChanged
        (0L, "delete_bulk", 0, 0, 0, 0, 0);
      
    } catch (Exception e) {
      DebugLog.logError(28, "DeleteBulkList Exception %s", e.toString());
      deleteRows = 0;
    }
    
    return deleteRows;
  }
  
  /**
   * Inserts a new mime file record; record_id, file_type and filename_only
   * must be given.
   * 
   * @return the row id of the new record, 0 for a duplicate, or -1.
   */
  public static int insertMime(Database vnotesDb,
      Values mimeContent) {
    int insertRows = -1;
    Values insertWithoutConflict = null;
    
    try {
      /* lets protect ourselves in case no content is passed in       */
      if (mimeContent != null) {
        insertWithoutConflict = new Values(mimeContent); 
      } else {
        insertWithoutConflict = new Values();
      }
      
      if (!insertWithoutConflict.values.containsKey("record_id")) {
        DebugLog.logError(28, "VnotesMime INSERT Missing Record ID");
        return insertRows;
      }
      if (!insertWithoutConflict.values.containsKey(
          "file_type")) {
        DebugLog.logError(28, "VnotesMime INSERT Missing File Type");
        return insertRows;
      }
      if (!insertWithoutConflict.values.containsKey(
          "filename_only")) {
        DebugLog.logError(28, "VnotesMime INSERT Missing Filename");
        return insertRows;
      }
             
      synchronized(vnotesDb.locks[0]) {
        boolean success = true;
        
        vnotesDb.beginTransaction();
        
        long rowInserted = vnotesDb.insert(
          "vnotes_mime", insertWithoutConflict);
        
        if (rowInserted < 0) {
          DebugLog.logError(28, "VnotesMime INSERT Failed");
          success = false;
          vnotesDb.endTransaction();
        } else if (rowInserted == 0) {
          DebugLog.logError(28, "VnotesMime INSERT abort, duplicate");
          success = false;
          vnotesDb.endTransaction();
        }
        
        if (success) {
          vnotesDb.commitTransaction();
        }
        
        return (int)rowInserted;
      }
    } catch (Exception e) {
      DebugLog.logError(28, "VnotesMime INSERT Exception: %s", e.toString());
    }
    
    return insertRows;
  }
  
  /**
   * Insert a new mime file record; the Record ID is expected in the
   * passed in Values Object.
   * 
   * @param vnotesDb - the open DB.
   * @param mimeContent - the mime content to apply to the new mime file
   * record to be inserted.
   * @return - the row id of the new record, 0 for a duplicate, or -1.
   */
  public static  int insertMimeRecord(Database vnotesDb, 
      Values mimeContent) {
    int insertRows = -1;
    Values insertWithoutConflict = null;
    
    try {
      /* lets protect ourselves in case no content is passed in       */
      if (mimeContent != null) {
        insertWithoutConflict = new Values(mimeContent); 
      } else {
        insertWithoutConflict = new Values();
      }
      
      if (!insertWithoutConflict.values.containsKey("record_id")) {
        DebugLog.logError(28, "VnotesMime INSERT Missing Record ID");
        return insertRows;
      }
      if (!insertWithoutConflict.values.containsKey(
          "file_type")) {
        DebugLog.logError(28, "VnotesMime INSERT Missing File Type");
        return insertRows;
      }
      if (!insertWithoutConflict.values.containsKey(
          "filename_only")) {
        DebugLog.logError(28, "VnotesMime INSERT Missing Filename");
        return insertRows;
      }
             
      synchronized(vnotesDb.locks[0]) {
        boolean success = true;
        
        vnotesDb.beginTransaction();
        
        long rowInserted = vnotesDb.insert(
          "vnotes_mime", insertWithoutConflict);
        
        if (rowInserted < 0) {
          DebugLog.logError(28, "VnotesMime INSERT Failed");
          success = false;
          vnotesDb.endTransaction();
        } else if (rowInserted == 0) {
          DebugLog.logError(28, "VnotesMime INSERT abort, duplicate");
          success = false;
          vnotesDb.endTransaction();
        }
        
        if (success) {
          vnotesDb.commitTransaction();
        } 
        
        return (int)rowInserted;
      }
    } catch (Exception e) {
      DebugLog.logError(28, "VnotesMime INSERT Exception: %s", e.toString());
    }
    
    return insertRows;
  }
  
  /**
   * Moves a List of Records in "Vnotes" on to their next folder.  The
   * folder of the first record in the list decides for the whole list.
   */
  public static int deleteBulkList(Database vnotesDb, String vnotesList) {
    DebugLog.logInfo(28, "DeleteBulkList with VnotesList = " + vnotesList);
    
    /* reset our number of deleted rows to start with */
    ObjectRef deleteRows = new ObjectRef(0);
    
    try {
      ObjectRef destFolder = new ObjectRef(0); 
      ObjectRef sourceFolder = new ObjectRef(0);
    
      StringTokenizer tokens = new StringTokenizer(vnotesList, ",");
      Integer tempId = null;
      
      if (tokens.hasMoreTokens()) {
        tempId = new Integer(tokens.nextToken());
      }
      
      /* without a first record id or its state nothing is done */
      if (tempId == null) {
        return (Integer) deleteRows.value;
      }
      if (!loadVnoteState(vnotesDb, tempId.intValue(), destFolder, sourceFolder)) {
        return (Integer) deleteRows.value;
      }
      
      /* kick off the update of main record to "delete" zone             */
      boolean success = updateFolderIds(vnotesDb, destFolder, vnotesList, deleteRows);
        
      if (success) {
        
        DebugLog.logInfo(28, "DeleteBulkList with VnotesList = " + vnotesList 
                             + " Count = " + deleteRows);
        
        /* now lets send out our event to the event monitor services.    */
        VnotesServiceManager.getInstance().broadcastChanged
          (0L, "delete_bulk", 0, 0, 0, 0, 0);
      } else {
        DebugLog.logInfo(28, "DeleteBulkList failed");
      }
      return (Integer) deleteRows.value;
    } catch (Exception e) {
      DebugLog.logError(28, "DeleteBulkList Exception %s", e.toString());
    }
    
    return 0;
  }
  
  /**
   * Trim the Id list to fit the capacity of the folder.
   * 
   * @param vnotesDb the vnotes db
   * @param dirId the dir id
   * @param vnotesList the vnotes list
   * @return the list that fits, or null if nothing fits
   */
  private static String trimIdList(Database vnotesDb, int dirId, String vnotesList) {
    List removeVec = new ArrayList();
    StringTokenizer tokens = new StringTokenizer(vnotesList, ",");
    while (tokens.hasMoreTokens()) {
      removeVec.add(new Integer(tokens.nextToken()));
    }
    
    String whereClause = null;
    String[] columns =
      new String[] {"_id"};
    
    String orderBy = "out_timestamp ASC,_id ASC";
    
    /* folder 6 counts all but fully deleted records, the others only */
    /* the records that are not deleted.                              */
    if (dirId == 6) {
      whereClause = "dir_id=" + dirId + " AND is_deleted!=2";
    } else {
      whereClause = "dir_id=" + dirId + " AND is_deleted=0";
    }
    
    /* lets query our vnotes table to get our number of rows now.  */
    QueryCursor cursor = vnotesDb.query("vnotes", whereClause, columns, orderBy);
    
    int limit = -1;
    switch (dirId) {
    case 1:
      limit = 50;
      break;
    case 3:
      limit = 150;
      break;
    case 6:
      limit = 50;
      break;
    }
    
    if (cursor != null) {
      
      int mailboxSize = cursor.getCount();
      cursor.close();
      
      /* only as many ids as there is room left in the folder fit.   */
      int allowedIn = limit - mailboxSize;
      
      if (allowedIn < removeVec.size() && allowedIn > 0) {
        
        /* keep the first allowedIn ids of the list */
        int beginIndex = 0;
        int tokenValue = 0;
        int idsFound = 0;
        
        while (idsFound < allowedIn) {
          tokenValue = vnotesList.indexOf(',', (beginIndex == 0 ? 0 : beginIndex));
          if (tokenValue != -1) {
            beginIndex = tokenValue + 1;
            idsFound++;
          } else if (idsFound == allowedIn - 1) {
            break;
          } else {
            return null;
          }
        }
        
        // trim off the last comma
        beginIndex--;
        vnotesList = vnotesList.substring(0, beginIndex);
        return vnotesList;
        
      } else if (mailboxSize >= limit) {
        vnotesList = null;
      }
    } else {
      vnotesList = null;
    }
    
    return vnotesList;
  }
  
  private static int updateDeleteState(Database vnotesDb, int fromFolder, 
          int toFolder, int status, String vnoteRecIds) {
    Values changeContent = new Values();
    String updateWhere = "_id IN (" + toIdList(vnoteRecIds) + ")";
    changeContent.values.put("is_deleted", Integer.valueOf(status));
    
    if (fromFolder != toFolder && 
        (toFolder >= 0 && toFolder < 7)) {
      changeContent.values.put("dir_id",
              Integer.valueOf(toFolder));
    }
    if (status == 1) {
      changeContent.putLong("fwd_timestamp",
              System.currentTimeMillis());
    } else if (status == 0) {
      changeContent.values.put("fwd_timestamp",
              Integer.valueOf(0));
    }
    return vnotesDb.update("vnotes",
        changeContent, updateWhere);
  }

  private static String toIdList(String vnoteRecIds) {
    StringBuilder ids = new StringBuilder();
    StringTokenizer tokens = new StringTokenizer(vnoteRecIds, ",");
    while (tokens.hasMoreTokens()) {
      if (ids.length() > 0) {
        ids.append(',');
      }
      ids.append(Long.parseLong(tokens.nextToken().trim()));
    }
    return ids.toString();
  }

  /**
   * Moves all records of a folder on to their next folder or deleted
   * state and broadcasts a bulk delete.
   * 
   * @param vnotesDb the vnotes db
   * @param folderId the folder id
   * @return the number of updated rows
   */
  public static int emptyFolder(Database vnotesDb, int folderId) {
    if (folderId < 0 ||
        folderId >= 7) {
      return 0;
    }
    
    int rowsUpdated = 0;
    
    try {
      ObjectRef toFolder = new ObjectRef(folderId);
      ObjectRef toStatus = new ObjectRef(1);
      
      advanceFolder(toFolder, toStatus);
      
      Values changeContent = new Values();
      changeContent.values.put("is_deleted",
               (Integer) toStatus.value);
      if (folderId != (Integer) toFolder.value) {
        changeContent.values.put("dir_id",
                (Integer) toFolder.value);
      }
      rowsUpdated = vnotesDb.update("vnotes",
          changeContent, "dir_id=" + folderId);
      if (rowsUpdated > 0) {
        VnotesServiceManager.getInstance().broadcastChanged
          (0L, "delete_bulk", 0, 0, 0, 0, 0);
      }
    } catch (Exception e) {
      DebugLog.logError(28, "EmptyFolder Exception %s", e.toString());
    }
    
    return rowsUpdated;
  }
  
  /**
   * Moves the listed records on to their next folder; records going from
   * folder 3 to folder 6 are limited to the room left in folder 6.
   * 
   * @param vnotesDb the vnotes db
   * @param destFolder the current folder, advanced here
   * @param vnotesList the vnotes list
   * @param deleteRows the delete rows
   * @return true, if successful
   */
  private static boolean updateFolderIds(Database vnotesDb,
          ObjectRef destFolder, String vnotesList, ObjectRef deleteRows) {
    boolean success = false;
    int fromFolder = (Integer) destFolder.value;
    synchronized(vnotesDb.locks[0]) {    
      if (fromFolder == 3) {
        String reducedList = trimIdList(vnotesDb, 6, vnotesList);
        if (reducedList == null) {
          return false;
        } else {
          vnotesList = reducedList;
        }
      }
      
      ObjectRef status = new ObjectRef(1);
      advanceFolder(destFolder, status);
      
      deleteRows.value = updateDeleteState(vnotesDb, fromFolder, (Integer) destFolder.value,
              (Integer) status.value, vnotesList);
    
      if ((Integer) deleteRows.value > 0) {
        success = true;
      }
    }
    
    return success;
  }

  private static void advanceFolder(ObjectRef toFolder, ObjectRef toStatus) {
    if ((Integer) toFolder.value == 3) {
      /* folder 3 moves on to folder 6 */
      toFolder.value = 6;
    } else if ((Integer) toFolder.value == 6) {
      /* records already in folder 6 get the deleted state 2 */
      toStatus.value = 2;
    }
  }

  /**
   * Moves the listed records from folder 6 back to folder 3, as many as
   * there is room for in folder 3.
   */
  public static int moveListToFolder(Database vnotesDb, String vnotesList) {
    ObjectRef rowsUpdated = new ObjectRef(0);
    int folderId = 3;
    
    String newList = trimIdList(vnotesDb, folderId, vnotesList);
    
    if (newList != null) {
      rowsUpdated.value = updateDeleteState(vnotesDb, 6, folderId, 0, newList);
    }
    
    return (Integer) rowsUpdated.value;
  }
   
  /**
   * Updates several rows of a given table with one compiled statement in a
   * single transaction.  The rows come as "column--index" keys, see
   * splitRows.
   * 
   * @param vnotesDb the vnotes db
   * @param tableName the table name
   * @param bulkUpdate the bulk update
   * @return the number of updated rows
   */
  public static int updateRows(Database vnotesDb, 
      String tableName, Values bulkUpdate) {
    
    int updateRows = 0;
    boolean success = true;
    boolean updateVnotesDir = true;
    boolean[] updateVnotesDirArray = null;
    int destFolder = -1;
    int sourceFolder = -1;
    int transcribeRate = -1;
    String guid = "";
    ObjectRef destFolderRef = new ObjectRef(0);
    ObjectRef sourceFolderRef = new ObjectRef(0);
    ObjectRef sourceRate = new ObjectRef(0);
    long xactionId = -1;
    ArrayList vnotesChanges = new ArrayList();
    ArrayList vnotesMimeChanges = new ArrayList();
    
    /* okay lets get our individual records from the bulk values       */
    ArrayList recordVec = splitRows(bulkUpdate);
    if (recordVec.size() > 0) {
      Object lock;
      if (tableName.compareTo("vnotes") == 0) {
        lock = vnotesDb.locks[0];
      } else if (tableName.compareTo("vnotes_mime") == 0) {
        lock = vnotesDb.locks[1];
      } else {
        /* bad table catch all failure - invalid table.    */
        DebugLog.logError(28, "VnotesDB Delete, Invalid Table %s", tableName);
        return 0;
      }
      
      String[] columnNames =
        ((Values) recordVec.get(0)).values.
        keySet().toArray(new String[((Values) recordVec.get(0)).values.keySet().size()]);
      
      String sqlStatement = buildUpdateSql(tableName, columnNames);
      /* flags per record which decide the change records and event  */
      /* notifications sent in the end.                              */
      updateVnotesDirArray = new boolean[recordVec.size()];
      boolean[] mimeChangesArray = new boolean[recordVec.size()];
      int[][] changeValues = new int[recordVec.size()][];
      String[] guids = new String[recordVec.size()];
      
      int x = 0;
      while (x < recordVec.size()) {
        Values singleRecord = (Values) recordVec.get(x);
        int vnoteRecId = ((Values) recordVec.get(x)).values.
          getAsInteger("_id");
        
        mimeChangesArray[x] = false;
        updateVnotesDirArray[x] = false;
        try {
          DebugLog.logInfo(28, "update table is %s", tableName);
          
          if (tableName.compareTo("vnotes") == 0) {
            /* once a record shows no folder or status change the    */
            /* following records are not checked any more.           */
            if (updateVnotesDir) {
              if (singleRecord.values.containsKey(
                "dir_id")) {
                destFolder = ((Values) recordVec.get(x)).values.getAsInteger(
                  "dir_id");
              }
              if (singleRecord.values.containsKey(
                "status")) {
                sourceFolder = ((Values) recordVec.get(x)).values.getAsInteger(
                  "status");
              }
              /* if no record id then no go */
              if (vnoteRecId <= 0) {
                updateVnotesDir = false;
                DebugLog.logInfo(28, "Change Updates Not Done for RecId %d",
                  vnoteRecId);
              } else {
                if (!loadVnoteState(vnotesDb, 
                  vnoteRecId, destFolderRef, sourceFolderRef)) {
                  updateVnotesDir = false;
                  
                  DebugLog.logInfo(28, "Change Updates Not Done for RecId %d",
                    vnoteRecId);
                } else {
                  boolean updateChange = false;
                  if (destFolder != -1 && destFolder != (Integer) destFolderRef.value) {
                    updateChange = true;
                  }
                  if (sourceFolder != -1 && sourceFolder != (Integer) sourceFolderRef.value) {
                    updateChange = true;
                  }
                  updateVnotesDir = updateChange;
                  
                  DebugLog.logInfo(28, "Updates with update_changes = "
                    		+ updateChange + " RecId " + vnoteRecId);
                }
              }
            }
            updateVnotesDirArray[x] = updateVnotesDir;
          }
          else if (tableName.compareTo("vnotes_mime") == 0) {
            updateVnotesDir = false;
            if (singleRecord.values.containsKey(
                "mime_guid")) {
              guid = singleRecord.values.getAsString(
                "mime_guid");
            }
            if (singleRecord.values.containsKey(
                "transcribe_rate")) {
              transcribeRate = singleRecord.values.getAsInteger(
                "transcribe_rate");
            }
            boolean updateChange;
            if (!loadTranscribeRate(vnotesDb, guid, sourceRate)) {
              updateChange = false;
              DebugLog.logInfo(28, "Change Updates Mime table Not Done for RecId %d", vnoteRecId);
            } else {
              if (Strings.isBlank(guid) && transcribeRate == (Integer) sourceRate.value
                  && transcribeRate == -1) {
                updateChange = false;
              } else {
                updateChange = true;
              }
              DebugLog.logInfo(28, "Updates Mime with update_changes = "
                      + updateChange + " Guid " + guid);    
            }
            mimeChangesArray[x] = updateChange;
          }
          
          changeValues[x] = new int[] {(Integer) destFolderRef.value, (Integer) sourceFolderRef.value,
                  destFolder, sourceFolder, (Integer) sourceRate.value, transcribeRate};
          guids[x] = guid;
          x++;
        } catch (Exception e) {
          DebugLog.logError(28, "Update Exception %s", e.toString());
          return 0;
        }
      }
      
      /* Use transaction management on the DB to avoid failure. */
      synchronized(lock) {
        
        try {
          vnotesDb.beginTransaction();
          
          SQLiteStatement updatePad = vnotesDb.db.compileStatement(sqlStatement);
          
          /* the loop counter is also the number of updated rows */
          while (updateRows < recordVec.size()) {
            Values singleRecord = (Values) recordVec.get(updateRows);
            int vnoteRecId = ((Values) recordVec.get(updateRows)).values.
            getAsInteger("_id");
            
            int sqlB = 0;
            
            /* bind every column but _id in order; _id is bound last    */
            /* for the WHERE clause.                                    */
            for (int c = 0; c < columnNames.length; c++) {
              if (!columnNames[c].equalsIgnoreCase("_id")) {
                String currentName = columnNames[c];
                Object curValue = singleRecord.values.get(currentName);
                if (curValue instanceof String) {
                  String workingValue = curValue.toString();
                  updatePad.bindString(sqlB + 1, workingValue);
                } else {
                  String workingValue = curValue.toString();
                  updatePad.bindLong(sqlB + 1, Long.parseLong(workingValue));
                }
                sqlB++;
              }
            }
            
            updatePad.bindLong(columnNames.length, singleRecord.values.getAsLong("_id"));
            updatePad.execute();

            /* one change record for each changed row */
            int[] change = changeValues[updateRows];
            if (updateVnotesDirArray[updateRows] || mimeChangesArray[updateRows]) {
              xactionId = insertChangeRecord(vnotesDb, "update", vnoteRecId, change[0],
                      change[1], change[2] == -1 ? 0 : change[2], change[3] == -1 ? 0 : change[3],
                      guids[updateRows], change[4], change[5]);
              if (xactionId <= 0) {
                success = false;
                DebugLog.logError(28, "Changes INSERT Failed");
                break;
              }
            }
            
            if (updateVnotesDirArray[updateRows] && success) {
              // the events are sent only once the transaction is committed.
            	vnotesChanges.add(new NoteEntry(xactionId, "update", vnoteRecId, change[0],
                      change[1], change[2], change[3]));
            } else if (mimeChangesArray[updateRows] && success) {
            	vnotesMimeChanges.add(new NoteEntry(xactionId, "update", vnoteRecId, guids[updateRows],
                      change[4], change[5]));
            }
            
            if (!success) {
              break;
            }
            updateRows++;
          }
          
        } catch (Exception e) {
          vnotesDb.endTransaction();
          DebugLog.logError(28, "Update Exception %s", e.toString());
          return 0;
        }
        
        /* now lets close the deal on this thing if we made it this far */
        if (success) {
          vnotesDb.commitTransaction();
          
          int q = 0;
          while (q < vnotesChanges.size()) {
            NoteEntry createdIndexers = (NoteEntry) vnotesChanges.get(q); 
                
            VnotesServiceManager.getInstance().broadcastChanged(createdIndexers.timestamp, createdIndexers.name, createdIndexers.values[0]   // xactionId,vnotesRecID
                						  , createdIndexers.values[1]   // old dir_id
                						  , createdIndexers.values[2]   // old status
                						  , createdIndexers.values[3]   // new dir_id
                						  , createdIndexers.values[4]); // new status
            
            q++;
          }
          int r = 0;
          while (r < vnotesMimeChanges.size()) {
            NoteEntry createdIndexers = (NoteEntry) vnotesMimeChanges.get(r);
            
            /* before leaving we will send out a vnote change update message */
            VnotesServiceManager.getInstance().broadcastMimeChanged(createdIndexers.timestamp, createdIndexers.name, 
                createdIndexers.values[0], createdIndexers.text, createdIndexers.values[1], createdIndexers.values[2]);
            
            r++;
          }
        } else {
          /* if we had a failure then pull the old one */
          vnotesDb.endTransaction();
          updateRows = 0;
        }
        return updateRows;
      }
    }
    return updateRows;
  }
  
  /**
   * Builds the SQL update statement used by updateRows.
   * 
   * @param tableName - the name of the table to update.
   * @param columnNames - the column names to create bind parameters for;
   * "_id" goes into the WHERE clause.
   * @return - <b>sqlConstruct</b> This is the sql construct to be applied to the 
   * SQLDatabase handle as a compiled update statement.
   */
  private static String buildUpdateSql(String tableName, String[] columnNames) {
    StringBuilder construct = new StringBuilder();
    
    construct.append("UPDATE " + tableName + " SET ");
    for (int i = 0; i < columnNames.length; i++) {
      if (!columnNames[i].equalsIgnoreCase("_id")) {
        construct.append(columnNames[i] + "=?,");
      } 
    }
    construct.setLength(construct.length() - 1);
    construct.append(" WHERE _id=?");
    return construct.toString();
  }

  /**
   * Splits the bulk values, keyed "column--index", into one Values object
   * per index.  Splitting stops at the first index for which a column is
   * missing.
   * 
   * @param bulkUpdate - the bulk values as they came in the request.
   * @return - <b>splitRecords</b> the list of Values, one per record.
   */
  private static ArrayList splitRows(Values bulkUpdate) {
    ArrayList splitRecords = new ArrayList();
    
    Set<String> workingColumns = new HashSet<String>();
    
    String[] keyUpdate = bulkUpdate.values.keySet().
        					toArray(new String[bulkUpdate.values.keySet().size()]);
    
    for (int s = 0; s < keyUpdate.length; s++) {
      // this trims off the --index portion from the key.
      String valid = keyUpdate[s].split("--")[0];
      workingColumns.add(valid);
    }
    String[] columnNames =
      workingColumns.toArray(new String[workingColumns.size()]);
    
    int r = 0;
    boolean hitWall = false;
    do {
      Values singleRecord = new Values();
      for (int p = 0; p < columnNames.length; p++) {
        String check = String.format("%s--%d", columnNames[p], r);
        
        if (!bulkUpdate.values.containsKey(check)) {
          hitWall = true;
          break; // no such column for this index - we are through.
        }
        
        Object builder = bulkUpdate.values.get(check);
        if (builder instanceof String) {
          String workingValue = builder.toString();
          singleRecord.values.put(columnNames[p], workingValue);
        } else {
          String workingValue = builder.toString();
          singleRecord.putLong(columnNames[p], Long.parseLong(workingValue));
        }
      }
      
      if (singleRecord.values.size() > 0) {
        splitRecords.add(singleRecord);
      }
      
      r++;
    } while (hitWall == false);
    
    return splitRecords;
  }
}
