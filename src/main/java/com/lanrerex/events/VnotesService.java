/*
 * Manages stored voice notes ("vnotes") held in a database provider: it reacts to row changes,
 * runs a bulk pass over pending changes and deletions, auto-deletes read inbox notes, creates
 * welcome and provisioning notes, and forwards notifications to one UI listener. initialize() must
 * run first, because it builds the helpers, registers this handler under 3014656 and queues the
 * first events. Most work then runs inside handleEvent, where events queued through
 * dispatcher.queueEvent come back as commands. The bulk pass handles one cursor row per 3014663
 * event so other events can interleave, and the static safeOwner, safeCount and deletedId fields,
 * guarded by safeLock, decide which note is in use and which one is marked for deletion.
 */
package com.lanrerex.events;

import android.os.SystemClock;

import com.lanrerex.app.vnotes.LineInfo;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.build.BuildFlags;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.StartupManager;
import com.lanrerex.core.StartupService;
import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegrationException;
import com.lanrerex.integration.LongRef;
import com.lanrerex.integration.NoFileNameIdException;
import com.lanrerex.integration.ValueStore;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.data.RecordValues;
import com.lanrerex.integration.database.Database;
import com.lanrerex.integration.data.RowCursor;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.DateUtil;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.PhoneNumbers;
import com.lanrerex.util.StringUtil;
import com.lanrerex.vtt.ServerResponse;
import com.lanrerex.vtt.VttCandidate;
import com.lanrerex.vtt.VttGroup;
import com.lanrerex.vtt.VttResponseLoader;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class VnotesService implements EventHandler, StartupService, ActivityStateListener {
	/**
	 * Assigned from ConfigStore in initialize(); it is read with numeric keys and defaults, for
	 * example key 12802 with default 150 for the inbox quota.
	 */
	protected ValueStore settings;
	protected FileOps fileManager;	
	/**
	 * One shared StoredMessage whose open, fetch and insert calls change its current record, so
	 * any method that opens a record also changes what currentId(), getFlags() and getDuration()
	 * return for the others.
	 */
	protected StoredMessage dataManager;
	protected NotificationProcessor outbox;
	/**
	 * In-memory list of LineInfo entries, kept in step with settings: key 20736 holds the count,
	 * 20737 the addresses and 20738 the names, each indexed by list position.
	 */
	protected Vector sharedLines = null;
	protected EventSink sink;
	protected IdPool idPool = null;
	protected DeleteWorker worker;
	/**
	 * Computed in initialize() as reservedSpace plus the manual quota; getFreeSpace subtracts this
	 * value from the device free space.
	 */
	protected int quotaLimit;
	protected int reservedSpace;
	protected EventManager dispatcher;
	/**
	 * Set by open() and cleared by close(); notifyUi drops every callback while it is false.
	 */
	protected boolean isOpen;

	/**
	 * Nesting count for safeOwner: each setSafe(id) adds one and each setSafe(0) removes one, and
	 * safeOwner resets to 0 when the count reaches 0.
	 */
	protected static int safeCount = 0;
	/**
	 * Id of the note currently marked in use; tryMarkDelete refuses it and autoDelete skips it.
	 */
	protected static int safeOwner = 0;
	/**
	 * Last id accepted by tryMarkDelete; setSafe refuses that id until a different nonzero id is
	 * made safe, which clears it.
	 */
	protected static int deletedId = 0;
	public static Object safeLock = new Object();

	private ActivityListener listener;
	/**
	 * Open cursor over rows flagged is_deleted 1 or 2; each 3014663 event advances it by one row.
	 */
	private RowCursor bulkDeleteCursor = null;	
	/**
	 * Open cursor over change rows with no guid; it is walked before the delete cursor.
	 */
	private RowCursor bulkChangesCursor = null;
	/**
	 * Phase flags for processChangesBulk: the first call starts the changes pass, the second
	 * starts the delete pass, and later calls only re-post the next-row event.
	 */
	private boolean changesStarted = false;
	private boolean deleteStarted = false;	
	
    DmHelper dmHelper;
    
    /**
     * Created lazily by getInstance() and cleared by reset(); neither call runs initialize().
     */
    protected static VnotesService instance = null;
    
	/**
	 * Set to this in initialize(), so methods that call through self need initialize() to have run
	 * first.
	 */
	VnotesService self;
	StartupManager manager;
	long createTime = 0;
	/**
	 * Phone number used by the last provisioning send; case 60 of handleEvent compares it with the
	 * current number to decide whether to provision again.
	 */
	private String provMdn = null;
	/**
	 * Opened through VnoteProvider.openResolver(0) in initialize() when still null; the query
	 * helpers check it and report status 28 when it is missing.
	 */
	public Database contentResolver = null;
	
	/**
	 * Returns the single instance, creating it on first use without initializing it.
	 */
	public static VnotesService getInstance()
	{
	    if ( instance == null )
	    {
		    Logger.logDebug(28, "VNS Creating CM_VnotesService instance");
		    instance = new VnotesService();
	    }
	    
	    return instance;
	}
	    
	/**
	 * Passes the arguments straight to VnoteUtils.forwardVnote.
	 */
	public static void writeLog(int id, int state, String path, String myName)
	{
		VnoteUtils.forwardVnote(id, state, path, myName);
	}
	
	/**
	 * Applies a deletion to one record: rows outside dirs 3 and 6 are removed outright, while rows
	 * in those dirs are either removed (bDeleted 2) or kept in dir 3 with their status updated
	 * (any other bDeleted). Trace: oldDirId 6, oldStatus 0x8000, bDeleted 1 gives newDirId 3, then
	 * status 0x208000 with state 3, then bit 0x8000 cleared to 0x200000, written with markDeleted
	 * true, and the record is kept.
	 */
	private void processDeleteContentChange(long id, int recId, int oldDirId, int oldStatus, int bDeleted)
	{
		Logger.logInfo(28, "ProcessDeleteContentChange + RecId = " + id + " VonoteId = " + recId + " OldDirId = " + oldDirId + " OldStatus = " + oldStatus);
		
		boolean updateStatus = false;
		boolean touch = false;
		boolean delete;
		int state;
		int status = oldStatus;
		
		if( oldDirId != 6 && oldDirId != 3 )
		{
			delete = true;
			state = oldDirId;
		}
		else
		{
			int newDirId;
			boolean markDeleted;
			if( bDeleted != 2 )
			{
				newDirId = 3;
				markDeleted = true;
				delete = false;
			}
			else
			{
				newDirId = oldDirId;
				markDeleted = false;
				delete = true;
			}
			// The first time bit 0x200000 is seen clear it is set, and state 3 becomes the dir
			// passed to dmHelper.moveToDir; if the bit is already set, state keeps the old dir and
			// no move happens.
			if( (oldStatus & 0x200000) != 0x200000 )
			{
				updateStatus = true;
				touch = true;
				state = 3;
				status |= 0x200000;
			}
			else
			{
				state = oldDirId;
			}
			if( newDirId == 3 )
			{
				touch = true;
				status &= ~0x8000;
			}
			
			// The record state is written only when a bit changed, so a kept record whose bit
			// 0x200000 is already set and which is not moving to dir 3 is left untouched.
			if( touch )
			{
				VnoteProvider.setRecordState(contentResolver, recId, markDeleted, status);
			}
		}
		
		// Dir 1 never reaches the keep branch above, so a note deleted from dir 1 is acknowledged
		// to the outbox and then removed.
		if( isOutboxDir(oldDirId) )
		{
			outbox.acknowledge(recId, true);
		}		
		
		// The next bulk step is queued before the slow work below, so a bulk pass keeps moving
		// whichever branch follows.
		if(bulkChangesCursor != null || bulkDeleteCursor != null)
		{
			postBulkNext();
		}
		
		// dmHelper exists only when initialize() ran with proxyEnabled, hence the null check.
		if( updateStatus && dmHelper != null )
		{
			dmHelper.moveToDir(recId, state);
		}
		
		if( delete )
		{
			VnoteProvider.deleteRecord(contentResolver, recId);
		}
		else
		{
			// For a kept record, sync start and end events are posted around queueing 3014667,
			// which handleEvent turns into outbox.resumeIfIdle().
			EventTask.post(new SyncStartEvent());
			dispatcher.queueEvent(3014667, null, 0, 0);
			EventTask.post(new SyncEndEvent());
		}
		
		// Change-row callers pass the change row id; the bulk delete pass passes 0, so no record
		// is touched for it.
		if( id > 0 )
		{
			VnoteProvider.touchRecord(contentResolver, id);
		}
	}
	
	/**
	 * Dispatches one change by its operation string: insert, update, delete or delete_bulk. Any
	 * exception from a branch, including a null operation, is logged and swallowed here, so the
	 * caller's event handling goes on.
	 */
	private void internalProcessChanges(long id, String operation, int recId, int oldDirId, int oldStatus, int newDirId, int newStatus)
	{
		Logger.logInfo(28, "InternalProcessChanges + RecId = " + id + " VonoteId = " + recId + " OldDirId = " + oldDirId + " OldStatus = " + oldStatus);
		
		try
		{
			if( operation.equals("insert") )
			{
				Logger.logInfo(28, "ProcessInsertContentChange + RecId = " + id + " VonoteId = " + recId + " DirId = " + newDirId + " Status = " + newStatus);
				
				// For an insert only the change row is touched and the bulk pass advanced; nothing
				// else about the new record is processed here.
				VnoteProvider.touchRecord(contentResolver, id);
				
				if(bulkChangesCursor != null || bulkDeleteCursor != null)
				{
					postBulkNext();
				}
				
			}
			else if( operation.equals("update") )
			{
				Logger.logInfo(28, "ProcessUpdateContentChange + RecId = " + id + " VonoteId = " + recId + " OldDirId = " + oldDirId + " OldStatus = " + oldStatus + " NewDir = " + newDirId + " NewStatus = " + newStatus);
			
				VnoteProvider.touchRecord(contentResolver, id);
				
				// Moving a note into dir 1 kicks the outbox through triggerOutbox, which queues
				// 3014660.
				if( isOutboxDir(newDirId) )
				{
					Logger.logInfo(28, "ProcessUpdateContentChange Trigger OutBox");
					triggerOutbox();
				}
				
				// an inbox vnote that has just been read
				if ( newStatus != -1 && newStatus != (newStatus & oldStatus) && oldDirId == 3 &&
						(newStatus & 2) == 2 &&
						(oldStatus & 2) == 0 &&
						(newStatus & 0x200000) != 0x200000 &&
						(newStatus & 0x100000) != 0x100000)
				{
					// Reached only when bit 2 is newly set (old status lacked it), neither
					// 0x200000 nor 0x100000 is set in the new status, the note was in dir 3, and
					// the new status is not -1. Trace: old 0, new 2 passes; old 2, new 3 fails
					// because bit 2 was already set.
					IntHolder result = new IntHolder();
					this.dataManager.fetch(recId, result);
					// A nonzero fetch result only logs, and the bulk pass is not advanced on this
					// path.
					if ( result.value != 0 )
					{
						Logger.logError(28, " VNS err in act");
					}
					else
					{
						// Element 3 of the fetched record's times; it is used only in the proxy
						// branch, cast to int.
						long timestamp = this.dataManager.getTimes()[3];
						if(bulkChangesCursor != null || bulkDeleteCursor != null)
						{
							postBulkNext();
						}
					
						// only if the proxy is enabled should we set the readTimestamp
						if(BuildFlags.proxyEnabled) {
							Logger.logInfo(28, "ProcessUpdateContentChange Dm.Set ReadTimeStamp");
							// dmHelper is non-null here because initialize() creates it under the
							// same proxyEnabled flag.
							dmHelper.setReadTimestamp(recId, oldDirId, (int)timestamp);
						}
						else {
							Logger.logInfo(28, "ProcessUpdateContentChange VnotesFirstOpened");
							// Queues 3014659, which handleEvent turns into outbox.emptyOutbox();
							// the record id rides along as the event's int argument.
							postEmptyOutbox(recId);
						}
					}
				}
				else if(bulkChangesCursor != null || bulkDeleteCursor != null)
				{
					// Every other update still advances a running bulk pass.
					postBulkNext();
				}
				
			}
			else if( operation.equals("delete") )
			{	
				// The change row does not carry the record's is_deleted column, so it is read from
				// the vnotes row; when the row is missing, 0 is passed on, which
				// processDeleteContentChange handles like any value other than 2.
				int is_deleted = 0;
				String []projection = { "_id", "is_deleted" };
				String selection = "_id = " + recId;
				String order = null;
				RowCursor cursor;
				cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);	    
		    		
		        if (cursor == null)
		        {
					Logger.logError(28, "Vnotes Content Provider Cursor Error");
					// A failed query only posts an error event; the deletion below still runs with
					// is_deleted 0.
					EventTask.post(new DirResultEvent(0, 29));
		        }
		        else if( cursor.moveToFirst() )
		        {
		    		is_deleted = cursor.getInt(1);
		        }
				if (cursor != null)
				{
					cursor.close();
				}
				processDeleteContentChange(id, recId, oldDirId, oldStatus, is_deleted);
			}
			else if( operation.equals("delete_bulk") )
			{
				// A bulk request restarts the delete pass and replaces any open delete cursor.
				processDeleteBulk();
			}
			else
			{
				Logger.logError(28, "Invalide Vnotes Change Operation " + operation);
			}
		}
		catch( Exception e )
		{
			Logger.logError(28, "VnoteService ProcessChanges - Delete Exception %s", e.toString());
		}
	}
    
	/**
	 * Takes the next id from idPool and sets status 0 for a positive id or 20 otherwise; callers
	 * check the -1 and -2 returns themselves.
	 */
	private int allocateRecordId(IntHolder result)
	{
		int record;
		
		record = idPool.allocate();
		if( record > 0 ) {
			result.value = 0;
		}
		else {
			result.value = 20;
		}
		
		return record;
	}
	
	/**
	 * Valid dir ids are 0 through 6 inclusive.
	 */
	protected static boolean isValidDirId(int id)
	{
		return ((0<=id) && (id < 7));
	}
	
	/**
	 * Marks a note in use (nonzero id) or releases one use (id 0). A nonzero id is accepted only
	 * with flags 3, otherwise result is 4. Trace: setSafe(7,3) twice gives owner 7 and count 2;
	 * setSafe(9,3) then resets the count to 0, increments it to 1 and makes 9 the owner; two
	 * setSafe(0) calls from count 2 bring it to 0 and clear the owner.
	 */
	public static void setSafe(int id, int flags, IntHolder result)
	{
		boolean inbox = flags == 3;
		
		result.value = 0;
		
		if ((id!=0) && !inbox) {
			result.value = 4;
			return;
		}
		synchronized(safeLock) {
			if (id!=0) {
				// A note already marked for deletion cannot become the one in use; a different id
				// clears the deletion mark.
				if (id == deletedId) {
					result.value = 4;
					Logger.logError(28, " VNS SetSafe deleted " + id);
					return;
				} else {
					deletedId = 0;
				}
				if ((safeOwner!=0) && (id!=safeOwner)) {
					safeCount = 0;
				}
				safeCount++;
				safeOwner = id;
			} else if (safeOwner != 0) {
				safeCount--;
				if (safeCount == 0) {
					safeOwner = 0;
				}
			} else {
				// Releasing with no owner only logs; the count is not driven below zero.
				Logger.logError(28, " VNS set 0 unsafe");
			}
		}
	}

	/**
	 * Records id as the note to delete unless it is the one in use. With onlyWithProxy true it
	 * only acts in proxy builds; autoDelete passes false so it works in every build. Returns true
	 * when the mark was recorded.
	 */
	public static boolean tryMarkDelete(int id, boolean onlyWithProxy)
	{
		boolean marked = false;
		
		if( BuildFlags.proxyEnabled || !onlyWithProxy )
		{
			synchronized(safeLock) {
				// the vnote currently in use may not be deleted
				if (safeOwner == id) {
					return marked;
				}
				deletedId = id;
			}
			Logger.logError(28, " VNS Want to delete " + id);
			marked = true;
		}
		return marked;
	}
	
	/**
	 * Returns the lowest _id in dir 1 with status 0, or 0 with status 28 (no resolver) or 29
	 * (query failed or no rows). The dir is fixed at 1, so the validity check always passes.
	 */
	public final int getFirstDirRecordId(IntHolder status)
	{
		int result = 0;
		int dir = 1;
		
		if( !isValidDirId(dir) )
		{
			status.value = 2;
		}
		else if( contentResolver == null )
		{
			status.value = 28;
		}
		else
		{		
			String []projection = { "_id" };
			String selection = "dir_id = 1";
			String order = "_id ASC";
							
			RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);	
	        if (cursor == null)
	        {
				Logger.logError(28, "Vnotes Content Provider Cursor Error");
				status.value = 29;
	        }
	        else if ( cursor.getCount() == 0)
	        {
	        	cursor.close();
				status.value = 29;
	        }
	        else
	        {	        
	        	cursor.moveToFirst();
	    		result = cursor.getInt(0);
	    		cursor.close();
	    		status.value = 0;
	        }
		}
			
		return result;
	}
	
	/**
	 * Inserts the voicemail line at position 0 unless a line with the same normalized number
	 * exists, in which case it returns false. Every stored entry is rewritten because each
	 * existing line moves up one index; for example [A, B] becomes [V, A, B] and keys 0 to 2 are
	 * written again.
	 */
	private boolean addVoicemailLine( String address ) {
		boolean added = false;
		int numLines = 0;
		LineInfo temp = null;
	
		Logger.logInfo(28, "Adding voicemail line= " + address + "at index=" + 0);
		numLines = sharedLines.size();
		String normalizedAddress = PhoneNumbers.normalizePhone(address);
		for (int i = 0; i < numLines; i++) {
			String cmpStr = PhoneNumbers.normalizePhone(((LineInfo) sharedLines.get(i)).getAddress());
			if (cmpStr.equals(normalizedAddress)) {
				Logger.logInfo(28, "Voicemail line already exists.");
				return added;
			}
		}

		try {
			temp = new LineInfo (address,null);
			sharedLines.insertElementAt(temp, 0);
			numLines = sharedLines.size();
			
			// The new count is passed to settings.hasFlag under key 20736, the key initialize()
			// reads the line count from.
			settings.hasFlag(20736, numLines);
			for (int i = 0; i < numLines; i++) {
				settings.storeString(20737, i, ((LineInfo) sharedLines.get(i)).getAddress());
                settings.storeString(20738, i, ((LineInfo) sharedLines.get(i)).getName());
			}

		}
		catch (IndexOutOfBoundsException ioobe) {
			Logger.logError(28, "Insert out of bounds in AddVoicemailLine. Index = " + 0 + " Lines = " + numLines);
			return added;
		}

        // Queued rather than direct (synch false), so the listener sees event 124 from handleEvent
        // later.
        self.notifyUi(124, 0, 0, address, false);
        
		added = true;
		return added;
	}
	
	/**
	 * Only drops the singleton reference; release() is not called, so the handler registration and
	 * outbox are left as they are.
	 */
	public static void reset() {
		instance = null;
	}
	
	/**
	 * Dir 1 is the only dir treated as the outbox.
	 */
	private static boolean isOutboxDir(int dirId) {
		return dirId == 1;
	}
	
	/**
	 * Returns 4294967295, the largest value of an unsigned 32-bit integer, as a long.
	 */
	public static long getUnsignedIntMax() {
		long maxUnsignedInt = 0xFFFFFFFFL;
		
		return maxUnsignedInt;
	}
	
	/**
	 * Starts the delete pass: it opens a cursor over every row with is_deleted 1 or 2 and handles
	 * the first row; later rows are handled one per 3014663 event. When nothing is found, control
	 * returns to an open changes cursor through postBulkNext.
	 */
	private void processDeleteBulk()
	{
	    String []projection = { "_id", "dir_id", "status", "is_deleted" };
		String order = null;	
	    
	    String selection = "is_deleted = 1 OR is_deleted = 2";
		
		if(bulkDeleteCursor != null)
		{
			bulkDeleteCursor.close();
			bulkDeleteCursor = null;
		}
		
    	bulkDeleteCursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);	
        if( bulkDeleteCursor == null )
        {
			Logger.logInfo(28, "ProcessDeleteContentBulk No Vnotes to Delete");
			if(bulkChangesCursor != null)
			{
				postBulkNext();
			}
        }
        else
        {
			Logger.logInfo(28, "ProcessDeleteContentBulk with Count = " + bulkDeleteCursor.getCount());
			if( bulkDeleteCursor.moveToFirst() )
			{
				long id = 0;
				int recId = bulkDeleteCursor.getInt(0);
				int oldDirId = bulkDeleteCursor.getInt(1);
				int oldStatus = bulkDeleteCursor.getInt(2);
				int is_deleted = bulkDeleteCursor.getInt(3);
				// Bulk deletions pass id 0, so processDeleteContentChange touches no change row
				// for them.
				processDeleteContentChange(id, recId, oldDirId, oldStatus, is_deleted);
			}
			else
			{
	        	bulkDeleteCursor.close();
	        	bulkDeleteCursor = null;		
	        	if(bulkChangesCursor != null)
	    		{
	    			postBulkNext();
	    		}        	
			}
        }
	}
	
	/**
	 * Queues 3014663, the next-row step of the bulk pass; the empty ChangeEvent is not read by
	 * that case in handleEvent.
	 */
	private void postBulkNext()
	{
		ChangeEvent payload = new ChangeEvent();
		
		dispatcher.queueEvent(3014663, payload, 0, 0);
	}
	
	/**
	 * Advances the bulk pass through its phases. The first call opens the changes cursor, the
	 * second opens the delete pass, and later calls only re-post while either cursor is open.
	 * Trace: with no change rows, postBulkNext queues 3014663; deleteStarted is still false there,
	 * so handleEvent calls back in and the delete pass starts.
	 */
	private void processChangesBulk()
	{
		if( changesStarted == false )
		{
			changesStarted = true;
		    String []projection = { "_id", "operation", "record_id", "old_dir_id", "old_status", "new_dir_id", "new_status", "guid", "old_rate", "new_rate" };
			String order = null;
		    
		    // Only change rows with a null or empty guid are part of this pass.
		    String selection = "guid IS NULL OR guid=''";		
		
			if(bulkChangesCursor != null)
			{
				bulkChangesCursor.close();
				bulkChangesCursor = null;
			}
		
        	bulkChangesCursor = VnoteProvider.query(contentResolver, "changes", projection, selection ,order);	    
			if( bulkChangesCursor == null)
			{
				postBulkNext();
				Logger.logInfo(28, "ProcessChangesContentBulk No Changes to Process");
			}
			else if( bulkChangesCursor.getCount() == 0 )
			{
	        	bulkChangesCursor.close();
	        	bulkChangesCursor = null;		
				postBulkNext();
				Logger.logInfo(28, "ProcessChangesContentBulk No Changes to Process");				
			}
			else
			{
				Logger.logInfo(28, "ProcessChangesContentBulk with Count = " + bulkChangesCursor.getCount());
				// Only the first row is handled now; handleEvent case 3014663 moves the cursor
				// forward afterwards.
				if( bulkChangesCursor.moveToFirst() )
				{
					long id = bulkChangesCursor.getInt(0);
					String operation = bulkChangesCursor.getString(1);
					int recId = bulkChangesCursor.getInt(2);
					int oldDirId = bulkChangesCursor.getInt(3);
					int oldStatus = bulkChangesCursor.getInt(4);
					int newDirId = bulkChangesCursor.getInt(5);
					int newStatus = bulkChangesCursor.getInt(6);
					String guid = bulkChangesCursor.getString(7);
					int old_rate = bulkChangesCursor.getInt(8);
					int new_rate = bulkChangesCursor.getInt(9);
					internalProcessChanges(id, operation, recId, oldDirId, oldStatus, newDirId, newStatus);
				}
				else
				{
		        	// When moveToFirst fails despite a nonzero count the cursor is dropped and no
		        	// further event is queued.
		        	bulkChangesCursor.close();
		        	bulkChangesCursor = null;				
				}
			}
			
		}
		else if( deleteStarted == false )
		{
			deleteStarted = true;
			processDeleteBulk();
		}
		else if(bulkDeleteCursor != null || bulkChangesCursor != null)
		{
			postBulkNext();
		}
	}
	
	/**
	 * Sends the provisioning note at most once per cycle: it needs a sandbox build, setting 12801
	 * (default 1) equal to 1, an open service and a valid phone number. The result event carries
	 * -1 when provisioning does not apply, 1 when it applied but was skipped, or the send result.
	 */
	private void autoProvision()
	{
		int result = 1;

		boolean remain = (settings.readInt(12801, 0, 1) == 1);
		EventTask.post(new AutoProvisionStateEvent(BuildFlags.sandboxEnabled, remain));
		
		if( BuildFlags.sandboxEnabled && remain )
		{
			if( this.isOpen )
			{
				String mdn = settings.replaceString( 0, 0, null );
				
				if( InputValidator.isValidPhone(mdn) )
				{
					Logger.logDebug(28, "CM+VNS send prov-auto vn");
					result = this.sendProvisionVnote();
					provMdn = mdn;
					// Clearing 12801 after a send keeps later calls from sending again until case
					// 60 of handleEvent clears the setting.
					settings.setFlag(12801, 0, 0, false);
				}
				else
				{
					Logger.logWarning(28, "CM+VNS no mdn at autoprov");
				}
			}
			else
			{
				Logger.logError(28, "CM+VNS app not open at autoprov");
			}
		}
		else
		{
			result = -1;
		}
		
		EventTask.post(new AutoProvisionResultEvent(result));		
	}
	
	/**
	 * Writes the provisioning text to a new file and inserts it as a dir 1 note with state 1 and
	 * category 1. The name comes from generateFilename(1), so an allocated id of 42 gives
	 * "VN-002A.TXT". Returns 0 on success or the nonzero insert status.
	 */
	private int sendProvisionVnote()
	{
		int result = 0;
		IntHolder status = new IntHolder();
		CursorVnote vnote;
		
		String name = "";
		byte [] data;
		int size = 0;
		 
		com.lanrerex.integration.app.VnotesService.getInstance();
		data = com.lanrerex.integration.app.VnotesService.getProvisioningVnoteContent().getBytes();

		size = data.length;

		try {
	    	name = this.generateFilename(1L, status);
	    }
	    catch (IntegrationException e) {
		    e.printStackTrace();
	    }
    
		try {
			FileOutputStream fos = FileStreams.openOutput(name);
			fos.write(data);
			// File write failures are only printed; the note is still inserted with that name.
			fos.close();
	    }
	    catch(IOException e)
	    {
	       e.printStackTrace();
	    }
	    
	    vnote = new CursorVnote();
	    
	    vnote.setSize(size);
	    vnote.setFileName(name);
	    vnote.setState(1);
	    vnote.setCategory(1);
	    vnote.setSenderEmail("activate@provisioning.example");

	    this.dataManager.insert(1, vnote, status);

	    if( status.value != 0 )
	    {
	    	Logger.logError(28, "VNS err creating prov vn");
			result = status.value;
	    }
	    else
	    {
	    	// Reports dir 1 and the id dataManager.currentId() returns after the insert.
	    	this.notifyUi( 100, 1, dataManager.currentId() , vnote, false );
	    }
	    
	    return result;		
	}
	
	/**
	 * Deletes undeleted notes whose joined data row has no file name, querying vnotes joined with
	 * vnotes_mime on record_id=_id. Each such note is fetched into dataManager and deleted there.
	 */
	private void purgeOrphanRecords()
	{
        IntHolder ivVtStatus = new IntHolder();
        
    	if(contentResolver == null)
    	{
    		Logger.logError(28, "VNOTES - Content Resolver Not Set!");
    	}
    	else
    	{		    	  
            String []projection = { "_id", "dir_id", "is_deleted", "guid", "record_id", "filename_only" };
            String selection = "record_id=_id";
            String order = null;
			int numResults = 0;
			
        	RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes,vnotes_mime", projection, selection ,order);	 
        	if(cursor == null)
        	{
        		Logger.logError(28, "VNOTES - Content Resolver Query Failed!");
        	}
        	else
        	{
        		numResults = cursor.getCount();
        		if(numResults == 0)
        		{
        			cursor.close();
        			Logger.logError(28, "VNOTES - Content Resolver. No Vnote Entries!");
        		}
        		else
        		{
		        	cursor.moveToFirst();
		        	int vnoteId = 0;
	    			String record = null;
	    			for (int i = 0; i < numResults; i++)
	    			{
	    				vnoteId = cursor.getInt(0);
	    				
	    				// Column 2 is is_deleted, so notes already flagged for deletion are left
	    				// to the delete pass.
	    				if ( cursor.getInt(2) == 0)
	    				{
		    				boolean destroy = false;
		    				record = cursor.getString(5);
		        			if ( record == null || record.length() <= 0 )
		        			{
		        				destroy = true;
		        			}	
		        		
		        			if ( destroy == true )
		        			{
			                	Logger.logError( 28, "VNS deleting id " + vnoteId + "No data file!" );	
			                	this.dataManager.fetch(vnoteId, ivVtStatus);
		                		this.dataManager.delete( false, ivVtStatus );
		        			}
	    				}
		        		cursor.moveToNext();
	    			}
	    			cursor.close();
        		}
        	}
    	}
	}
	
	/**
	 * Finds the first dir 3 note with out_timestamp 0, status bit 0x400 set, no guid and a
	 * non-blank summary, then rebuilds its summary from the transcription file. The
	 * highest-scoring candidate label of the first group becomes txt_summary, with a fixed sender
	 * name, and listeners get event 111.
	 */
	private void processTranscriptionReady() {
		IntHolder status = new IntHolder();
		String []projection = {"_id", "dir_id", "status", "guid", "out_timestamp", "txt_summary"};
		String []mimeProjection = { "filename_only" };					
		String order = null;
		RowCursor mimecursor;
		String mimeSelection;
		
		String selection = "dir_id = 3 AND out_timestamp = 0 ";
		RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);
	    if (cursor != null) {
	    	if ( cursor.moveToFirst()==true ) {
	    		int vnoteId = -1;
	    		for (int i = 0; i < cursor.getCount(); i++) {
	    			int flags = cursor.getInt(2);
	    			String guid = cursor.getString(3);
	    			String summary = cursor.getString(5);
			        if ( ( flags & 0x400 ) != 0 && StringUtil.isBlank(guid) && !StringUtil.isBlank(summary)) 
		        	{
			        	vnoteId = cursor.getInt(0);
			        	break;
		        	}
			        cursor.moveToNext();
	    		}
	    		if ( vnoteId>=0 ) {
	    			String path = null;
	    			// File type 2 selects the note's transcription data row.
	    			mimeSelection = "record_id=" + vnoteId + " AND file_type=2";
	            	mimecursor = VnoteProvider.query(contentResolver, "vnotes_mime", mimeProjection, mimeSelection ,order);    	
	            	if ( mimecursor!= null ) {
	            		if ( mimecursor.moveToFirst()!=false ) {
	                    	path = mimecursor.getString(0);
	            		}
            	    	mimecursor.close();
	            	}
	            	if ( path!=null ) {
		        		FileOps.getInstance();
		        		// Welcome text is written to the path before parsing, so the parser reads
		        		// what was just written.
		        		FileOps.writeWelcomeText(path);
		        		ServerResponse response = VttResponseLoader.parseFile(path); 
		        		this.dataManager.apply(response);
		        		VttGroup vttGroup = VttResponseLoader.firstEntry(response);
		        		String summary = null;
		        		VttCandidate candidate = null;
			        	// With no group or no candidate the summary stored below is null.
			        	if ( vttGroup != null) 
		                {
			        		candidate= VttResponseLoader.findHighestScore(vttGroup.children);
		                }
				        if ( candidate != null ) {
				        	summary = candidate.label;
				        }
				        RecordValues values = new RecordValues();
				        com.lanrerex.integration.app.VnotesService.getInstance();
		                values.put("sender_name", com.lanrerex.integration.app.VnotesService.getWelcomeVnoteSenderName() );
		                values.put("txt_summary", summary);
		                String sel = "_id=" + vnoteId;				                
		                VnoteProvider.updateRows(contentResolver, true, "vnotes", vnoteId, values, sel);
		                // The note is read back after the update so the listener receives the
		                // stored values.
		                CursorVnote vnote = self.getVnote(vnoteId, 3, status);
		                if ( status.value == 0 ) {
		                    self.notifyUi(111, 3, vnoteId, vnote, false);
		                }
	            	}
	    		}
	        }
	        else 
	        {
	        	cursor.close();
	        }
		}
	}

	/**
	 * Runs only in sandbox builds: when setting 12812 is nonzero and the note has flag 0x200, it
	 * adds the configured line (except on an emulator), passes 0 to settings.hasFlag for 12812 and
	 * sends events 114 and 113 directly.
	 */
	final void processReceivedVnote(CursorVnote vnote)
	{
		if(BuildFlags.sandboxEnabled)
		{
			Logger.assertTrue( vnote != null );
			
			if( settings.readInt(12812, 0, 0) != 0
					&& (vnote.getFlags() & 0x200) != 0 )
			{
				if( !Logger.isEmulator() )
				{
					String configuredLine = ConfigStore.getInstance().replaceString(0, 0, null);
					
					if(configuredLine != null)
					{
						self.addVoicemailLine(configuredLine);
					}
				}
				
				settings.hasFlag(12812, 0);
				notifyPlain(114, 1, 0);
				notifyPlain(113, 0, 0);
			}
		}
	}
	
	/**
	 * Inserts the note into dir 3 and tells listeners about it: event 120 when its size is 2,
	 * event 100 otherwise. A note from the fixed expiry sender with an empty sender name stays
	 * inserted but raises no event.
	 */
	public final void createVnote(CursorVnote vnote, IntHolder status) {
		long type;

		this.dataManager.insert(3, vnote, status);
		type = vnote.getSize();
		if (status.value != 0) {
			Logger.logError(28, " VNS err crea vn");
		} else {
			Logger.logDebug(28,"VnoteCreate(): senderEmail = " + vnote.getSenderEmail());
			Logger.logDebug(28,"VnoteCreate(): senderName = " + vnote.getSenderName());
			if( vnote.getSenderEmail().equals("vtt_expiry_notice@notice.example")
					&& vnote.getSenderName().equals("") )
			{
				Logger.logDebug(28,"CreateVnote: Droping a duplicate Expiry message with no Sender name");
			}
			else
			{
				// Flag 0x200 passes 0 to ConfigStore.hasFlag for key 12812, the same key
				// processReceivedVnote checks.
				if((vnote.getFlags() & 0x200) > 0){
					ConfigStore.getInstance().hasFlag(12812, 0);
				}
				// Bit 0x400000 is set only on the passed object after the insert, when the stored
				// file name starts with "vtt_".
				if( (this.dataManager.getFileName()).startsWith("vtt_") ) { 
					vnote.setFlags(vnote.getFlags() | 0x400000);
				}
				if ( type == 2 )
				{
					this.notifyUi( 120, 3, vnote.getVnoteId(), vnote, false );
				}
				else
				{
					this.notifyUi( 100, 3, vnote.getVnoteId(), vnote, false );
				}
			}
		}
	}
	
	/**
	 * True when the dir 3 count has reached the quota in setting 12802 (default 150); with 150
	 * notes and the default quota it returns true. A quota of 0 or less, or a failed count, gives
	 * false.
	 */
	final boolean isQuotaExceeded( IntHolder status )
	{
		boolean result = false;
		int quota;
		int count;

		quota = settings.readInt( 12802 , 0 , 150);
		//if quota is 0 the result is always false
		if ( quota > 0 )
		{
			count = countVnotesInDir( 3, status );
			
			if ( status.value == 0 ) 
			{
				if ( count >= quota ) 
				{
					result = true;
				}
			} 
		}

		return result;
	}

	/**
	 * Counts rows in one dir and posts request and result events around the count. result.value is
	 * written only on failure (2 invalid dir, 28 no resolver, 29 failed query), so callers should
	 * pass a holder already at 0.
	 */
	public final int countVnotesInDir(int dir, IntHolder result)
	{
		int count = 0;
		RowCursor cursor=null;
		EventTask.post(new RecordRequestEvent(dir));
		
		if( !isValidDirId(dir) )
		{
			result.value = 2;
			EventTask.post(new DirResultEvent(0, result.value));
		}
		else if( contentResolver == null )
		{
			result.value = 28;
			EventTask.post(new DirResultEvent(0, result.value));
		}
		else
		{		
			String []projection = { "_id" };
			String selection = "dir_id = " + dir;
			String order = null;
			
			cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);
	        if (cursor == null)
	        {
					Logger.logError(28, "Vnotes Content Provider Cursor Error");
					result.value = 29;
					EventTask.post(new DirResultEvent(0, result.value));
	        }
	        else
	        {
	        	count = cursor.getCount();
				cursor.close();
				EventTask.post(new DirResultEvent(count, result.value));
	        }
		}

		return count;
	}
	
	/**
	 * Attaches the UI listener and returns 0, or 26 if already open, or 1 for a null listener.
	 * With purgeDrafts it deletes every dir 0 row together with its data rows and then removes
	 * notes without data files.
	 */
	public final int open( ActivityListener listener, boolean purgeDrafts )
	{
		int result = 1;

		if( isOpen )
		{
			//cannot open a VNService when it is already open
			result = 26;
		}
		else
		{	
			if( listener != null )
			{
				this.listener = listener;
				isOpen = true;
				
				{
					// Sent synchronously because isOpen was just set; arguments are the quota
					// (12802, default 150), setting 12803 (default 50) and the configured phone
					// string.
					notifyUi(116, ConfigStore.getInstance().readInt(12802, 0, 150),
                            ConfigStore.getInstance().readInt(12803, 0, 50),
                            ConfigStore.getInstance().replaceString(0, 0, ""), true);
				}
				
				if ( purgeDrafts )
				{
		        	if(contentResolver == null)
		        	{
		        		Logger.logError(28, "VNOTES - Content Resolver Not Set!");
		        	}
		        	else
		        	{		    	  
			        	String []projection = { "_id", "dir_id" };
			            String selection = "dir_id = 0";
			            String order = null;
	            
			        	RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);	    
			        	if(cursor == null)
			        	{
			        		Logger.logError(28, "No DRAFT Records!");
			        	}
			        	else if(cursor.getCount() == 0) 
			        	{
			        		cursor.close();
			        		Logger.logError(28, "No DRAFT Records!");
			        	}
			        	else
			        	{
				        	cursor.moveToFirst();
				        	int vnoteId = 0;
			    			for (int i = 0; i < cursor.getCount(); i++)
			    			{
			    				vnoteId = cursor.getInt(0);
			    				
			    				String where = "_id=" + vnoteId;
			    				// The vnotes row and its vnotes_mime rows are deleted separately,
			    				// the latter matched by record_id.
			    				VnoteProvider.deleteRows(contentResolver, false, "vnotes", vnoteId, where);
			    				
			    				//delete the associated data file entries
			    				where = "record_id=" + vnoteId;
			    				VnoteProvider.deleteRows(contentResolver, false, "vnotes_mime", vnoteId, where);

			    				cursor.moveToNext();
			    			}
			    			cursor.close();
			        	}
		        	}	
					
					purgeOrphanRecords();
				}
				
				result = 0;
			}
		}

		return result;
	}

	/**
	 * Returns the id of the single note in dir with this guid, or 0 when the lookup fails or the
	 * stored guid differs. It leaves that note open in the shared dataManager.
	 */
	final int getRecordIdByGuid(String guid, int dir)
	{
		int resultId = 0;

		Logger.assertTrue(guid != null);
		Logger.assertTrue(isValidDirId(dir));
		
		// A null array, from zero or several matches, leaves resultId 0, which is still passed to
		// dataManager.open.
		int [] recordArray = this.getRecordIdAndStatus(guid, dir);
		
		int result = 0;
        if(recordArray != null)
        {
        	resultId = recordArray[0];
        }
		
		IntHolder ivResult = new IntHolder();
		this.dataManager.open(resultId, dir, ivResult);
		if(ivResult.value == 0)
		{
			String dbGuid = this.dataManager.getGuid();
	
			if (dbGuid.compareTo(guid) != 0)
			{
				Logger.assertTrue(false);
			}
			else
			{
				result = resultId;
			}
		}
		
		return result;
	}

	/**
	 * Allocates and claims an id from idPool and builds "VN-" plus at least four uppercase hex
	 * digits and a category extension. Trace: id 300 with category 18 gives "VN-012C.AMR"; an
	 * unlisted category gets no extension. Returns -1 or -2 from the pool as
	 * NoFileNameIdException, with status already set to 20.
	 */
	public final String generateFilename(long category, IntHolder status) throws NoFileNameIdException 
	{
		int allocated = allocateRecordId(status);
		if (allocated == -1) {
			Logger.logError(28, " VNS err get next record data filename");
			throw new NoFileNameIdException();
		} else if (allocated == -2) {
			Logger.logError(28, " VNS err get next record data filename");
			throw new NoFileNameIdException();
		}

		idPool.claim(allocated);
		StringBuffer name = new StringBuffer(String.format("VN-%04X", Integer.valueOf(allocated)));
		switch ((int) category) {
		case 1:
		case 2:
			name.append(".TXT");
			break;
		case 11:
			name.append(".EVF");
			break;
		case 12:
			name.append(".EVH");
			break;
		case 18:
			name.append(".AMR");
			break;
		case 19:
			name.append(".AWB");
			break;
		case 20:
			name.append(".MP3");
			break;
		case 21:
		case 22:
			name.append(".QCP");
			break;
		default:
			break;
		}
		Logger.logInfo(28, "GenerateVnoteFilename With " + name);
		return name.toString();
	}

	/**
	 * Opens the record in the shared dataManager and copies it into a new CursorVnote; returns
	 * null with the nonzero status on failure.
	 */
	public final CursorVnote getVnote(int recId, int dir, IntHolder status) {
		CursorVnote result;
		EventTask.post(new RecordGetEvent(recId, dir));
		this.dataManager.open(recId, dir, status);
		if (status.value != 0) {
			result = null;
		} else {
			result = new CursorVnote();
			this.dataManager.fill(result);
		}
		EventTask.post(new StatusEvent(status.value));
		return result;
	}

	/**
	 * Queues 3014659; its handler empties the outbox and does not read the id argument.
	 */
	public final void postEmptyOutbox(int id)
	{
        dispatcher.queueEvent(3014659, null, id, 0);
	}
	
	/**
	 * Acknowledges an outbox note with the given outcome; for any other dir status becomes 4, and
	 * on success status is not written.
	 */
	public final void setOutboxFlag(int id, int dir, boolean success, IntHolder status )
	{
		if( isOutboxDir(dir) )
		{
			outbox.acknowledge(id, success);
		}
		else
		{
			status.value = 4;
		}
	}
	
	/**
	 * Always goes through the queued path, so the listener sees the event later from handleEvent.
	 */
	public final void notifyCallback(int type, long arg1, long arg2)
    {
        notifyUi( type, arg1, arg2, null, false );
    }
	
    /**
     * Drops the event unless a listener is attached and the service is open. A synchronous call
     * reaches the listener on the caller's thread; otherwise the arguments are queued as 3014658,
     * whose handler calls back here with synch true, so the open check runs again at delivery.
     */
    public final void notifyUi(int type, long arg1, long arg2, Object arg3, boolean synch)
    {
	    if (listener != null && isOpen )
	    {
		      if( synch )
		      {
		    		EventTask.post(new UiCallbackEvent(type, arg1, arg2));
				    Logger.logDebug(28, "CM+VNS ui cb"+ "!( "+ type + ", " + arg1 + ", " + arg2 + " )");
				    listener.onNotify(type, arg1, arg2, arg3);
		      }
		      else
		      {
				    CallbackPayload payload = new CallbackPayload();
				    payload.type = type;
				    payload.arg1 = arg1;
				    payload.arg2 = arg2;
				    payload.extra = arg3;
				    dispatcher.queueEvent(3014658, payload, 0, 0);		      		
		      }
	    }
    }

	/**
	 * Direct, synchronous delivery with no extra object.
	 */
	public final void notifyPlain( int type , long arg1 , long arg2 )
    {
		notifyUi( type, arg1, arg2, null, true );
    }
    
	/**
	 * Deletes every dir 6 note whose fwd_timestamp is at or before now minus mark, sending event
	 * 101 for each. Trace: mark 86400000 removes notes forwarded at least one day ago.
	 */
	public final void batchDelete(long mark)
	{
		long currentTime = 0;
		long markTimestamp = 0;
		
		// markTimestamp = currentTime - mark
		currentTime = System.currentTimeMillis();
		markTimestamp = currentTime - mark;
		String timeStamp = DateUtil.formatTime(markTimestamp, VnoteManager.getInstance().getTimeFormat(), true);
		
		Logger.logInfo(28, "BatchDelete: Query time = " + timeStamp);
		
		// A missing resolver is only logged; the query below still runs.
		if( contentResolver == null )
		{
			Logger.logInfo( 28, "Batchdelete: Database is null" );	
		}
		
		String []projection = { "_id", "dir_id", "fwd_timestamp" };
		String selection = "dir_id = 6 AND fwd_timestamp<=" + markTimestamp;
		String order = null;
		
		RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);
		
		if(cursor == null)
		{
			Logger.logInfo(28, "BatchDelete: cursor is null!");
		}
		else if(cursor.getCount() == 0)
		{
			cursor.close();
			Logger.logInfo(28, "BatchDelete: No batch delete Records!");
		}
		else
		{
			cursor.moveToFirst();
			int recordId = 0;

			Logger.logInfo(28, "BatchDelete: Number of records to delete = " + cursor.getCount());
			
			for(int i = 0; i < cursor.getCount(); i++)
			{
				// getColumnIndex("_id") resolves to column 0 of the projection.
				recordId = cursor.getInt(cursor.getColumnIndex("_id"));
					
				Logger.logInfo(28, "BatchDelete: RecordId = " + recordId);
					
				VnoteProvider.deleteRecord(contentResolver, recordId);
				notifyPlain( 101 , 6, recordId );
				cursor.moveToNext();
			}
			cursor.close();
		}	
	}
    
	/**
	 * Runs every command queued to this handler. It includes the bulk-pass steps (3014663,
	 * 3014664), change events (3014661, 3014665), queued UI callbacks (3014658), outbox actions,
	 * auto-delete (3014662), auto-provisioning (3014666) and welcome-note creation (3014657), plus
	 * external commands 52, 53 and 60.
	 */
	@Override
	public final void handleEvent(int command, Object args, int result, int payload) 
	{
		switch (command)
		{
			case 52:
				outbox.resumeIfIdle();
				break;
	
			case 53:
			{
	            // The push-type branch below the else runs only when one of the three config flags
	            // is on, result is 1 and the low 16 bits of payload are 12812; payload 78348
	            // (0x10000 plus 12812) qualifies through the mask, while every other case is
	            // handled here.
	            if( !(Config.vvmEnabled || Config.legacyEnabled || Config.visualEnabled) || result != 1 || (0xffff & payload) != 12812 )
	            {
	            	// Result 2 for key 20736, the shared line count, sends event 119.
	            	if( result == 2 && (0xffff & payload) == 20736 )
	            	{
	            		notifyPlain(119, 0, 0);
	            	}
	            	else if( payload == 13923 )
	            	{
	            		settings.replaceString(14345, 0, "");
						IntHolder status = new IntHolder();
	
				        String []projection = {"_id", "dir_id", "status", "guid", "out_timestamp", "txt_summary"};
				        String order = null;	
						    
						String selection = "dir_id = 3 AND out_timestamp = 0 ";
						RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);
					    if (cursor != null)
					    {
				        	if (cursor.moveToFirst()==true)
				        	{
				        		int vnoteId = -1;
				        		for (int i = 0; i < cursor.getCount(); ++i)
				        		{
				        			int flags = cursor.getInt(2);
				        			String guid = cursor.getString(3);
				        			String summary = cursor.getString(5);
							        // Unlike processTranscriptionReady, this looks for a blank
							        // summary and sets only the sender name.
							        if (( flags & 0x400 ) != 0 && StringUtil.isBlank(guid) && StringUtil.isBlank(summary))
						        	{
							        	vnoteId = cursor.getInt(0);
							        	break;
						        	}
						        	cursor.moveToNext();
				        		}
					        	if (vnoteId >=0)
					        	{
			                        RecordValues values = new RecordValues();
			                        com.lanrerex.integration.app.VnotesService.getInstance();
			                        values.put("sender_name", com.lanrerex.integration.app.VnotesService.getAboutVoiceMailToText());
			                        String sel = "_id=" + vnoteId;				                
			                        VnoteProvider.updateRows(contentResolver, true, "vnotes", vnoteId, values, sel);
					        		CursorVnote vnote = self.getVnote(vnoteId, 3, status );
					        		
		                            if ( status.value == 0 )
		                            {
		                                self.notifyUi(111, 3, vnoteId , vnote, false);
		                            }                            
					        	}
				        	}
				        	else       	
				        	{
				        		cursor.close();
				        	}
					    }
					    
					    // After the sender name update, visual builds also rebuild a transcribed
					    // summary.
					    if(Config.visualEnabled)
					    {
					    	this.processTranscriptionReady();
					    }
	            	}
	            }
	            else
            	{
	            	int pushType = settings.readInt(12812, 0, 0);
	            	// Push type 2 sends 114 with 0; any other value, including the default 0,
	            	// sends 114 with 1.
	            	if( pushType == 2 )
	            	{
	            		notifyPlain(114, 0, 0);
	            	}
	            	else
	            	{
	            		notifyPlain(114, 1, 0);
	            	}
	            	addVoicemailLine(ConfigStore.getInstance().replaceString(0, 0, ""));
	            	notifyCallback(113, pushType, 0);
            	}

    			// Sent for every command 53, whichever branch ran.
    			notifyPlain(143, result, payload);

				break;
			}
				
			case 60:
			{
				if( BuildFlags.sandboxEnabled && result == 2 )
				{
					boolean autoProvisionFlag = true;
					
					// Provisioning is skipped when setting 12801 is 1 and a number was already
					// sent, when it is 0 and the sent number matches the current one, or when it
					// holds any other value.
					if( provMdn == null && (settings.readInt(12801, 0, 1) == 1))
					{
						autoProvisionFlag = true;
					}
					else if((settings.readInt(12801, 0, 1) == 0) && (provMdn == null || (provMdn != null && !provMdn.equals(settings.replaceString(0, 0, "")))))
					{
						autoProvisionFlag = true;
					}
					else
					{
						autoProvisionFlag = false;
					}
					
					if( autoProvisionFlag )
					{
						// The setting is cleared and autoProvision runs from timer event 3014666
						// scheduled with 20.
						settings.clearType(12801);
						dispatcher.scheduleTimer(3014666, 20, null);
						
						notifyUi(116, ConfigStore.getInstance().readInt(12802, 0, 150),
                                ConfigStore.getInstance().readInt(12803, 0, 50),
                                ConfigStore.getInstance().replaceString(0, 0, ""), true);
					}
				}
			}
			break;
				
			case 3014657:
			{
				EventTask.post( new ServiceReadyEvent() );
				// Setting 12800 (default 1) selects the standard welcome note; visual builds may
				// add a second one under setting 12864.
				boolean usingVvm = settings.readInt(12800, 0, 1) == 1;
				
				if(usingVvm)
				{
					CursorVnote vnoteWelcome = new CursorVnote();
					if(createWelcomeVnote(vnoteWelcome, false))
					{
				        this.notifyUi(100, 3, dataManager.currentId(), vnoteWelcome, false);
					}
				}
				
				if(Config.visualEnabled)
				{
					boolean usingVTT = settings.readInt(12864, 0 , 1) == 1;
					if( usingVTT )
					{
						CursorVnote vnoteWelcome = new CursorVnote();
						if(createWelcomeVnote(vnoteWelcome, true))
						{
							this.notifyUi(100, 3, dataManager.currentId() , vnoteWelcome, false);
						}						
					}
				}
			}
			break;
				
			case 3014658:
			{
				// Delivers a callback queued by notifyUi, this time synchronously.
				CallbackPayload callback = (CallbackPayload)args;
				notifyUi(callback.type, callback.arg1, callback.arg2, callback.extra, true);
				break;
			}
			
			case 3014659:
				outbox.emptyOutbox();
				break;
	
			case 3014660:
				Logger.logInfo(28, "kEvent_VnoteToOutbox");
				outbox.onIdle();
				break;
	
			case 3014661:
			// Rate changes share the change path; only the id, operation and record fields reach
			// internalProcessChanges.
			case 3014665:
			{
				ChangeEvent params = (ChangeEvent)args;
				long id = params.id;
				String operation = params.operation;
				int recId = params.recId;
				int oldDirId = params.oldDirId;
				int oldStatus = params.oldStatus;
				int newDirId = params.newDirId;
				int newStatus = params.newStatus;
				String guid = params.guid;
				int old_rate = params.old_rate;
				int new_rate = params.new_rate;
	
				internalProcessChanges(id, operation, recId, oldDirId, oldStatus, newDirId, newStatus);
			}
			break;
			
			case 3014662:
				// The event's int argument is the remaining size to free, from autoDelete's own
				// re-queue.
				autoDelete((long) result);
				break;
	
			case 3014663:
			{
				// Once both phases have started, each event handles one more row: changes first,
				// then deletions, and when the changes cursor runs out it hands over to an open
				// delete cursor.
				if( (changesStarted == true) && (deleteStarted == true))
				{
					if(bulkChangesCursor != null)
					{	
				    	if(bulkChangesCursor == null)
				    	{
							Logger.logInfo(28, "ProcessBulkChangesNextVnote No more Changes");
				    	}
				    	else if( bulkChangesCursor.moveToNext() )
				    	{
							long id = bulkChangesCursor.getInt(0);
							String operation = bulkChangesCursor.getString(1);
							int recId = bulkChangesCursor.getInt(2);
							int oldDirId = bulkChangesCursor.getInt(3);
							int oldStatus = bulkChangesCursor.getInt(4);
							int newDirId = bulkChangesCursor.getInt(5);
							int newStatus = bulkChangesCursor.getInt(6);
							String guid = bulkChangesCursor.getString(7);
							int old_rate = bulkChangesCursor.getInt(8);
							int new_rate = bulkChangesCursor.getInt(9);
							internalProcessChanges(id, operation, recId, oldDirId, oldStatus, newDirId, newStatus);
				    	}
				    	else
				    	{	
							Logger.logInfo(28, "ProcessBulkChangesNextVnote No more Changes");
				    		bulkChangesCursor.close();
				    		bulkChangesCursor = null;
				    		// Continues with the delete pass only if it left a cursor open.
				    		if(bulkDeleteCursor != null)
				    		{
				    			postBulkNext();
				    		}
				    	}				
					}
					else
					{
						if(bulkDeleteCursor == null)
						{
							Logger.logInfo(28, "ProcessDeleteNextVnote No more Vnotes to Delete");
						}
						else if( bulkDeleteCursor.moveToNext() )
						{	
							long id = 0;
							int recId = bulkDeleteCursor.getInt(0);
							int oldDirId = bulkDeleteCursor.getInt(1);
							int oldStatus = bulkDeleteCursor.getInt(2);
							int is_deleted = bulkDeleteCursor.getInt(3);
							processDeleteContentChange(id, recId, oldDirId, oldStatus, is_deleted);
						}
						else
						{
							Logger.logInfo(28, "ProcessDeleteNextVnote No more Vnotes to Delete");
				    		bulkDeleteCursor.close();
				    		bulkDeleteCursor = null;
						}
					}
				}
				else
				{				
					// Until both phases have started, this step starts the next phase.
					this.processChangesBulk();
				}
	
				break;
			}
		
			case 3014664:
			{
				// Queued by initialize() to start the bulk pass.
				processChangesBulk();
				break;
			}
			
			case 3014666:
				this.autoProvision();
				break;
	
			case 3014667:
				outbox.resumeIfIdle();
				break;
		
			default:
				break;
		}
	}

	/**
	 * Copies the welcome audio into a new ".AMR" file (category 18) and inserts it as a dir 3
	 * note; isVtt picks a different flag set and sender name. On success the matching setting
	 * (12864 for VTT, 12800 otherwise) is cleared so the note is not created again.
	 */
	private boolean createWelcomeVnote(CursorVnote vnote, boolean isVtt)
	{
		boolean success = false;
		IntHolder status = new IntHolder();
		String wavName = "";
		
		try
		{
			wavName = this.generateFilename(18L, status );
		}
		catch( IntegrationException e)
		{
			e.printStackTrace();
		}		
		
		// A throw from generateFilename leaves status at 20 from allocateRecordId, so this branch
		// catches it too.
		if( status.value != 0 )
		{
			Logger.logError(28, "VNS err adding wel vn d");
		}
		else
		{
		    int ret = fileManager.copyWelcomeFile(wavName,isVtt);
		    if (ret == 0)
		    {
                vnote.setSize( 0 );
                vnote.setFileName( wavName );
                if(isVtt != true)
                {
                	vnote.setFlags( 5312L );
                }
                else
                {
                	vnote.setFlags( 38080L );
                }
                
                vnote.getTimes()[0] = 0;
                
                if(isVtt != true)
                {
    				com.lanrerex.integration.app.VnotesService.getInstance();
                  vnote.setSenderName(com.lanrerex.integration.app.VnotesService.getAboutVoiceMailToText());
                }
                else
                {
    				com.lanrerex.integration.app.VnotesService.getInstance();
                  vnote.setSenderName( com.lanrerex.integration.app.VnotesService.getWelcomeVnoteSenderName() );
                }
                
                vnote.setState(3);
                vnote.setCategory(18);
                // Duration is taken from the outbox for the new file name with size 0.
                vnote.setDuration(outbox.getMessageLength(wavName, vnote.getSize()));
                
                // create the record
                dataManager.insert(3, vnote, status);
                
                if( status.value != 0 )
                {
	    			Logger.logError(28, "VNS err creating wel vn");
                }
                else
                {
        			success = true;
        			
        			if(isVtt)
        			{
        				settings.setFlag(12864, 0, 0, false);
        			}
        			else
        			{
        				settings.setFlag(12800, 0, 0, false);
        			}           	
                }
            } else {
				Logger.logError(28, "CM+VNS welc file err " + ret);
			}
		}
		
		return success;
	}
	
	/**
	 * Deletes read, unlocked dir 3 notes until at least length has been freed, working in slices
	 * of about 500 ms and re-queueing 3014662 for the rest. It runs only when setting 14344 reads
	 * "1". With length 0 the scan stops after the first candidate, because its size already
	 * reaches 0.
	 */
	public final void autoDelete( long length )
	{
		if( Short.parseShort(settings.replaceString(14344, 0, "0")) == 1 )
		{
			Logger.logDebug(28, "autoDelete");
			
			IntHolder status = new IntHolder();
			Vector toDelete = null;
			long totalSize = 0;
			long vnoteSize = 0;
	    	int vnoteId = 0;
	    	int dir = 0;
	    	int flags = 0;
	    	MimeRecord mime = null;
	    	long vnoteFlags = 0;
	    	
	    	// Clears candidates left from an earlier run before collecting new ones.
	    	worker.clear();

	    	if(contentResolver == null)
	    	{
	    		status.value = 28;
	    		Logger.logError(28, "VNOTES - DB Not Set!");
	    	}
	    	else
	    	{
	        	String []projection = { "_id", "dir_id", "status" };
	            String selection = "dir_id = 3";
	            String order = null;
	            
	        	RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);	    
	        	if(cursor == null)
	        	{
	        		status.value = 28;
	        		Logger.logInfo(28, "No INBOX Records!");
	        	}
	        	else if(cursor.getCount() == 0)
	        	{
	        		cursor.close();
	        		Logger.logInfo(28, "No INBOX Records!");
	        		totalSize = 0;
	        	}
	        	else
	        	{
		        	cursor.moveToFirst();
	
	    			for (int i = 0; i < cursor.getCount(); i++)
	    			{
	    					vnoteId = cursor.getInt(0);
	    					dir = cursor.getInt(1);
	    					flags = cursor.getInt(2);
	
	    					if(contentResolver == null)
	    					{
	    						Logger.logError(28, "VNOTES - Content Resolver Not Set!");
	    						mime = null;
	    					}
	    					else
	    					{
	    						String []mimeProjection = { "record_id", "file_type", "filename_only", "file_size", "duration", "transcribe_rate", "mime_guid" };
	    						String mimeSelection = "record_id=" + vnoteId;
	    						// Only the first data row of each note is read; its file_size is
	    						// the note's size unless the note is the one open in dataManager.
	    						RowCursor mimeCursor = VnoteProvider.query(contentResolver, "vnotes_mime", mimeProjection, mimeSelection, null);
	    						if(mimeCursor == null)
	    						{
	    							mime = null;
	    						}
	    						else if(mimeCursor.getCount() == 0)
	    						{
	    							mimeCursor.close();
	    							mime = null;
	    						}
	    						else
	    						{
	    							mimeCursor.moveToFirst();
	    							mime = new MimeRecord(this);
	    							mime.recordId = mimeCursor.getInt(0);
	    							mime.fileType = mimeCursor.getInt(1);
	    							mime.fileName = mimeCursor.getString(2);
	    							mime.fileSize = mimeCursor.getInt(3);
	    							mime.duration = mimeCursor.getInt(4);
	    							mimeCursor.close();
	    						}
	    					}
	    					
	    	        		// The note marked in use by setSafe is never a candidate.
	    	        		if( vnoteId != safeOwner )
	    	        		{
	    					// For the note open in dataManager its in-memory flags and duration
	    					// are used instead of the row values.
	    					if( vnoteId == dataManager.currentId() )
	    					{
	    						vnoteFlags = dataManager.getFlags() & 2;
	    		            	vnoteFlags |= dataManager.getFlags() & 0x10;
	    	        			vnoteSize = dataManager.getDuration();
	    					}
	    					else
	    					{
	    						vnoteFlags = flags & 2;
	    		            	vnoteFlags |= flags & 0x10;
	    	        			vnoteSize = (mime != null) ? mime.fileSize : 0;
	    					}
	        			       				
		        			// only read and unlocked vnotes are deleted
		        			if(((vnoteFlags & 0x10) == 0) && ((vnoteFlags & 2) != 0))
		                	{
		        				worker.add( vnoteId, dir );       
		 		                totalSize += vnoteSize;
		 		               
		 		                if( totalSize >= length )
		 		                {
		 		                	break;
		 		                }
		        			}
	        			}
	    	        		cursor.moveToNext();
	    			}
	    			cursor.close();
	        	}
	    	}
	    		
	    	// Candidates are collected only when the scan reached length; with too little to free
	    	// nothing is deleted and the error events below are sent.
	    	if( (status.value == 0) 
	    			&& (totalSize >= length) )
	    	{
	    		toDelete = worker.collect();	
	    	}
			
			if( (status.value == 0) && (toDelete != null) && (toDelete.size() != 0) )
			{
		    	DeleteCandidate current;
		    	int deletedSize = 0;
		    	int i;
		    	int candidatesCount = toDelete.size();
		    		
			  long startTime = Clock.now();
			  
				for(i = 0; i < candidatesCount; i++ )
				{
				    current = (DeleteCandidate)toDelete.get(i);
	
                    // tryMarkDelete with false works in every build and refuses the note in use,
                    // so a note made safe since the scan is skipped.
                    if( current != null && tryMarkDelete(current.vnoteId, false) )
                    {
				    	vnoteId = current.vnoteId;
		        	    dir = current.dirId;
		                
		                dataManager.open(vnoteId, dir, status);
		                vnoteSize = 0;
		                
		                if( status.value != 0 )
		                {
		        	    	Logger.logError(28, "VNS err activating");
		                }
		                else
		                {
			                if( isOutboxDir(dir) )
			                {
		                		status.value = outbox.acknowledge( vnoteId, true );
		                	}
			                if( status.value == 0 )
			                {
				                vnoteSize = dataManager.getDuration();
				                boolean disable = false;
				                if(dir == 3)
				                { 
				                	// In dir 3, disable is true when bit 0x200000 is still clear
				                	// on the open note.
				                	disable = ((this.dataManager.getFlags() & 0x200000) != 0x200000);
				                }
				                dataManager.delete( disable , status );
			                }

		                }
		                
				    	if(status.value != 0)
				    	{
				            Logger.logError(28, "Error trying to autodelete vnote ID=" + current.vnoteId);
				    	}
				    	else
				    	{
				    		notifyPlain( 101 , current.dirId, current.vnoteId );
				            if(length > 0)
				            {
				                deletedSize = (int) (deletedSize + vnoteSize);
				            }
				    	}                
                    }
                    
                    // give other events a chance after half a second
                    if( Clock.now() > 500 + startTime )
                    {
                    	break;
                    }
				}

				// When the time slice ended early, the rest is re-queued with the size still owed.
				// Trace: length 1000 with 600 freed queues 3014662 with 400; a finished run
				// resumes the outbox instead.
				if( ((i + 1) < candidatesCount) && (status.value == 0) )
				{
					if( length > 0 )
					{
						if( length > deletedSize )
						{
							dispatcher.queueEvent(3014662, null, (int)(length - deletedSize), 0);
						}
					}
					else
					{
						dispatcher.queueEvent(3014662,null,0, 0);
					}
				}
				else
				{
					outbox.resumeIfIdle();
				}
				
				// Event 115 carries the loop index reached and the last status.
				notifyPlain( 115, i, status.value);
				return;
			}
			
			Logger.logError(28, "Error trying to autodelete: " + status.value);
			
			// Failure events 106 use 11 for an unlimited request (length 0) and 12 with the
			// requested length otherwise.
			if( length == 0 )
			{
				notifyPlain(106, 11, 0);
			}
			else
			{
				notifyPlain(106, 12, length);
			}
		}
	}
	
	/**
	 * Reads the whole named file into memory and feeds it to the SAX handler of a new
	 * ServerParamsParser. Open or read failures and parser exceptions are only logged.
	 */
	final public void parseServerParams(String paramXml) {
		if (paramXml != null) {
			long filelength = FileStreams.internalFileLength(paramXml);

			// The buffer is sized from the file length before opening, and the read is told to
			// expect that many bytes.
			byte[] buffer = new byte[(int) filelength];

			FileOps.getInstance();
			FileHolder hp = new FileHolder();
			Counter bytesReaded = new Counter();
			bytesReaded.value = (int) filelength;
			
			if (FileOps.open(paramXml, hp) != 0) {
				Logger.logError(28, "can not open file " + paramXml);
			} else {
				if (FileOps.readAll(hp, buffer, bytesReaded) != 0) {
					Logger.logError(28, "Error read file " + paramXml);
				} else {
					FileOps.close(hp);

					ServerParamsParser vmServerParsers = new ServerParamsParser(this);
					int length = buffer.length;
					SAXParserFactory spf = SAXParserFactory.newInstance();

					try {
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();
						try {
							// External entities are turned off where the parser supports it, so
							// the document cannot pull in outside resources; unsupported features
							// are ignored.
							xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
							xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (SAXException notSupported) {
							// the parser does not offer these features
						}
						xr.setContentHandler(vmServerParsers.handler);

						if (length == 0) {
							Logger.logError(28, "Server param.xml length is 0");
						} else {
							ByteArrayInputStream byteIO = new ByteArrayInputStream(buffer);

							InputSource inputSource = new InputSource(byteIO);
							xr.parse(inputSource);
						}
					} catch (Exception ex) {
						Logger.logWarning(28, "SAX parser exception");
						Logger.logWarning(28, "expection message: %s", ex.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Returns {_id, status} of the only note in dir with this guid, or null when the query fails
	 * or matches zero or several rows. Single quotes are doubled so a guid such as O'x becomes the
	 * literal 'O''x'.
	 */
	public final int[] getRecordIdAndStatus(String guid, int dir)
	{
		int[] recordArray = {0,0}; 
		
    	String []projection = { "_id", "status" };
    	String quotedGuid = guid != null ? guid.replace("'", "''") : null;
        String selection = "guid='" + quotedGuid + "' AND dir_id=" + dir;
        String order = null;

    	RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);    	
    	if(cursor == null)
    	{
    		recordArray = null;
    		Logger.logError(28, "Guid not found error "+ guid);
    	}
    	else if(cursor.getCount() != 1)
    	{
    		recordArray = null;
    		Logger.logError(28, "unexpected guid count: "+ cursor.getCount() + " " + guid);
			cursor.close();
    	}
    	else
    	{
    		cursor.moveToFirst();
    		recordArray[0] = cursor.getInt(0);
    		recordArray[1] = cursor.getInt(1);
			cursor.close();
    	}		
		
		return recordArray;		
	}
	
    /**
     * Allocates numToAllocate ids as a batch and reports them with event 140. Trace: asking for 3
     * when the pool gives only 2 frees both claimed ids and sends 140 with 27; a full batch sends
     * 140 with 0 and the Vector of Integer ids.
     */
    public final void allocateFilenames( int numToAllocate )
    {
    	Vector filenames = new Vector();
		IntHolder status = new IntHolder();
		int generated = 0;
		
		while( generated < numToAllocate )
        {
			int allocated = allocateRecordId(status);
			
      		// A -1 or -2 from the pool ends the loop early; any other value is claimed and
      		// counted.
      		if (allocated == -1)
      		{
      			break;
      		}
      		else if (allocated == -2)
      		{
      			break;
      		}
      		else
      		{
      			filenames.add(new Integer(allocated));
      			idPool.claim(allocated);
      			generated++;
      		}
        }
		
		if( generated != numToAllocate )
		{
			int filenamesGenerated = filenames.size();
			
			for( int i = 0; i < filenamesGenerated; i++ )
			{
				Integer filename = (Integer)filenames.elementAt(i);
			
				idPool.free(filename.intValue());
			}
		
			Logger.logError(28, " VNS err get next record data filename");
			
			status.value = 27;
			notifyUi( 140, 27, 0 , null, false );
		}
		else
		{
			status.value = 0;
			notifyUi( 140, 0 , 0 , filenames, false );
		}
    }
    
	/**
	 * Releases the timestamp of an outbox note; any other dir sets status 4.
	 */
	public final void archiveVnote( int id , int dir , IntHolder status )
	{
		if( isOutboxDir(dir) )
		{
			outbox.releaseTimestamp(id);
		}
		else
		{
			status.value = 4;
		}
	}
	
	public final void flushOutbox()
	{
		outbox.resumeIfIdle();
	}
	
	/**
	 * In sandbox builds a 12801 value of 1 is lowered to 0 through settings.hasFlag before
	 * queueing 3014660, which handleEvent turns into outbox.onIdle().
	 */
	public final void triggerOutbox()
	{
		if(BuildFlags.sandboxEnabled)
		{
			int remain;
			
			remain = settings.readInt(12801, 0, 1);
			if( remain == 1 )
			{
				--remain;
				settings.hasFlag(12801, remain);
			}
		}
		
		dispatcher.queueEvent(3014660, null, 0, 0);	
	}

    public final void resetOutbox()
    {
        outbox.onSendComplete();
    }
    
	/**
	 * Packs a change into a ChangeEvent and queues 3014661, so it is processed by handleEvent
	 * instead of on the caller's thread.
	 */
	public final void queueChange(long id, String operation, int recId, int oldDirId, int oldStatus, int newDirId, int newStatus)
	{
		ChangeEvent params = new ChangeEvent();
		
		params.id = id;
		params.operation = operation;
		params.recId = recId;
		params.oldDirId = oldDirId;
		params.oldStatus = oldStatus;
		params.newDirId = newDirId;
		params.newStatus = newStatus;

		dispatcher.queueEvent(3014661, params, 0, 0);		
	}
	
	/**
	 * Carries guid and rates in a ChangeEvent queued as 3014665, which handleEvent routes like
	 * queueChange.
	 */
	public final void queueRateChange(long id, String operation, int recId, String guid, int oldRate, int newRate)
	{
		ChangeEvent params = new ChangeEvent();
		
		params.id = id;
		params.operation = operation;
		params.recId = recId;
		params.guid = guid;
		params.old_rate = oldRate;
		params.new_rate = newRate;

		dispatcher.queueEvent(3014665, params, 0, 0);		
	}
	
	/**
	 * Returns the smallest fwd_timestamp among dir 6 notes as a decimal string, or null when there
	 * are none or the query fails.
	 */
	public final String getMaxFwdTimestamp()
	{		
		long markTimestamp = 0;
		String []projection = { "_id", "dir_id", "fwd_timestamp" };
		String selection = "dir_id = 6 AND fwd_timestamp <= ( SELECT MIN(fwd_timestamp) from vnotes where dir_id = 6)";
		String order = null;
		String fwd_timestamp = null;

		RowCursor cursor = VnoteProvider.query(contentResolver, "vnotes", projection, selection ,order);	
		
		if(cursor == null)
		{
			Logger.logInfo(28, "BatchDelete: cursor is null!");
		}
		else if(cursor.getCount() == 0)
		{
			cursor.close();
			Logger.logInfo(28, "BatchDelete: No batch delete Records!");
		}
		else //Expecting one record from above query
		{
			cursor.moveToFirst();
			Logger.logInfo(28, "BatchDelete: Number of records to delete = " + cursor.getCount());
			markTimestamp = cursor.getLong(cursor.getColumnIndex("fwd_timestamp"));
			cursor.close();
			fwd_timestamp = Long.toString(markTimestamp);
		}
		
		return fwd_timestamp;
	}

	/**
	 * Returns device free space minus quotaLimit, never below 0. Trace: 2000000 free bytes with
	 * the default quotaLimit of 1319200 gives 680800; a failed query gives 0.
	 */
	public final long getFreeSpace()
	{
		long space = 0;
		LongRef total = new LongRef();
		int res = fileManager.getFreeSpace(total);

		if (res != 0) {
			Logger.logError(28, "CM+VNS file err %d query space", res);

		} else {
			long freeSpace = total.value;
			long reservedSpace = quotaLimit;

			Logger.logDebug(28, "Free space: " + freeSpace + " bytes");

			space = freeSpace >= reservedSpace ? (freeSpace - reservedSpace) : 0;

			Logger.logDebug(28, "Free space after cushion: " + space);
		}

		return space;
	}

	/**
	 * Builds the helpers, opens the resolver, registers this handler under 3014656 and starts the
	 * outbox, then loads shared lines, queues welcome-note and bulk-pass events and computes space
	 * limits. It must run before open(), start() or any event handling, since those rely on the
	 * fields set here.
	 */
	public final void initialize()
	{
        createTime = SystemClock.elapsedRealtime();
        Logger.logInfo(28, "VnotesService Creation Time = " + createTime);

		Database.initContext();
    	if(contentResolver == null)
    	{
			contentResolver = VnoteProvider.openResolver( 0 );
    	}
    	
		dataManager = new StoredMessage();	
		outbox = new NotificationProcessor();
		worker = new DeleteWorker(this);
	    idPool = new IdPool();
	    
	    sink = new EventSink(this);
	    sharedLines = new Vector();
	    
	    if( BuildFlags.proxyEnabled )
	    {
	        dmHelper = new DmHelper();
	    }
	    
		settings = ConfigStore.getInstance();
		dispatcher = EventManager.getInstance();
	    fileManager = FileOps.getInstance();

	    dispatcher.addHandler(3014656, this);
	    isOpen = false;
	    
	    if( BuildFlags.proxyEnabled )
	    {
	        dmHelper.attach(this);
	    }
	    
	    outbox.start();
	    
		manager = StartupManager.getInstance();
		self = this;
		// Registers this object with the StartupManager at slot 4; start() and stop() call
		// manager.advance() afterwards.
		manager.setService(this, 4);
		
		idPool.reset();
		
		if ( VnoteManager.sharedLinesEnabled )
		{
			int lineCount;
			String address;
			String name;
			lineCount = settings.readInt( 20736, 0, 0 );
			Logger.logInfo(28, "Number of shared lines = " + lineCount);
			for( int i = 0; i < lineCount ; ++i )
			{
				address = settings.replaceString(20737, i, null);
				name = settings.replaceString(20738, i, null);
				sharedLines.add(new LineInfo(address, name));
				Logger.logInfo(28, "Line address = " + address + " with name = " + name + " added.");
			}
		}
			
		if(Config.vvmEnabled && settings.readInt(12800, 0, 1) == 1)
		{
			this.dispatcher.queueEvent(3014657, null, 0, 0);
		}
		
		if(Config.visualEnabled)
		{
			boolean usingVTT = settings.readInt(12864, 0 , 1) == 1;
			if( usingVTT )
			{
				// Any pending 3014657 is removed first, so at most one welcome event is queued
				// even when both settings ask for one.
				this.dispatcher.removeEvents(3014657, (Object) null);
				this.dispatcher.queueEvent(3014657, null, 0, 0);
			}
		}
		
		{
			// Defaults: overhead 4300800 gives reservedSpace 5120000 - 4300800 = 819200, and with
			// the manual quota of 500000 quotaLimit becomes 1319200.
			int overhead = settings.readInt(12805, 0, 4300800); 
			int manualQuota = settings.readInt(12804, 0, 500000);
			
			this.reservedSpace = 5120000 - overhead;
			this.quotaLimit = this.reservedSpace + manualQuota;
		}
		
        long currentTime = SystemClock.elapsedRealtime();
        long loadTime = currentTime - createTime;
        Logger.logInfo(28, "VnotesService Creation Time = " + createTime + " Current Time = " + currentTime + " Elapsed Time = " + loadTime);

		// Starts the bulk changes pass once everything above is in place.
		this.dispatcher.queueEvent(3014664, null, 0, 0);
	}

	/**
	 * Closes resolver slot 0, stops the outbox and unregisters the handler; the singleton
	 * reference is kept until reset().
	 */
	public final void release()
	{	
		if(this.contentResolver != null)
		{
			// release the database handler
			VnoteProvider.closeResolver(0);
		}
		
		if( outbox != null )
		{
			outbox.shutdown();
		}

		if(this.dispatcher != null) {
			this.dispatcher.removeHandler(3014656, this);
		}
	}
	
	/**
	 * Opens the record in the shared dataManager and returns that same instance, or null on
	 * failure; later opens by other methods change its current record.
	 */
	public final StoredMessage getDataManager(
			int vnoteId, int dirId, IntHolder result)
	{
	      StoredMessage manager;
	      dataManager.open(vnoteId, dirId, result);
	      if (result.value == 0) {
	        manager = dataManager;
	      }
	      else {
	        manager = null;
	      }
	      return manager;
	}
	
	public final DmHelper getDmHelper()
	{
		return dmHelper;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public final Vector getSharedLines()
	{
		return sharedLines;
	}
	
	/**
	 * Sandbox builds attempt auto-provisioning before handing control back to the StartupManager.
	 */
	@Override
	public final void start()
	{
		if(BuildFlags.sandboxEnabled)
		{
			self.autoProvision();
		}
		manager.advance();
	}
	
	/**
	 * Re-enables the outbox before advancing the StartupManager.
	 */
	@Override
	public final void stop()
	{
		self.outbox.enable();
		manager.advance();
	}
	
	/**
	 * Always returns 0; clearing the listener makes notifyUi drop every later callback, including
	 * ones already queued.
	 */
	public final int close()
	{
		int result = 0;
		
		if( !isOpen )
		{
			Logger.logError(28, "VNS vnote is not open");
		}
		else
		{
			isOpen = false;
			listener = null;
			outbox.shutdown();
		}
		
		return result;
	}
	
	/**
	 * Appends a line and returns its index, or -1 if a line with the same normalized number
	 * exists. Trace: with two lines, a new number gets index 2 and the stored count becomes 3;
	 * listeners get event 124 synchronously.
	 */
	public final int addSharedLine( String address )
	{
		int index = -1;
		int numLines = sharedLines.size();
		
		String normalizedAddress = PhoneNumbers.normalizePhone(address);
		
		for(int i = 0; i < numLines; i++)
		{
			String cmpStr = PhoneNumbers.normalizePhone(((LineInfo)sharedLines.get(i)).getAddress());
			if(cmpStr.equals(normalizedAddress))
			{
				return index;
			}
		}
		
		index = sharedLines.size();
		sharedLines.add(new LineInfo(address, null));
		settings.hasFlag(20736, sharedLines.size());
		settings.storeString(20737, index, address);	
        settings.storeString(20738, index, null);
		    
		self.notifyUi( 124, index, 0 , address, true );

		return index;
	}
	
	/**
	 * Locks the line list, then writes the name to settings before the in-memory entry; an index
	 * out of range logs the exception after the settings write has already happened.
	 */
	public final void setLineName(int lineIndex, String name) {
		synchronized (sharedLines) {
		try {
			settings.storeString(20738, lineIndex, name);
			((LineInfo)sharedLines.get(lineIndex)).setName(name);
		} catch (Exception ex) {
			Logger.logError(28, "Exception saving line name: " + ex);
		}
		}
	}
}
