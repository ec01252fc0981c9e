/*
 * Holds one vnote in memory and moves it between a caller's VnoteSnapshot and the "vnotes" and
 * "vnotes_mime" tables, which it reaches through dataSource.contentResolver. createVnote copies a
 * snapshot in, stamps a direction timestamp and inserts through insertVnote, then writes the
 * resulting id, flags and derived fields back to the snapshot. loadById, loadNext and loadFromDb
 * read one joined row into the fields, while markRead, saveToDb and deleteVnote change stored
 * rows. The loaded and dirty flags are shared state: createVnote, loadById and loadNext first call
 * saveIfDirty, so unsaved changes are written before resetFields discards them. Results come back
 * through an IntRef status, where 0 means success.
 */
package com.lanrerex.vnotes;

import com.lanrerex.auth.Strings;
import com.lanrerex.build.BuildConfig;
import com.lanrerex.features.DebugFlags;
import com.lanrerex.integration.BaseIntegrationException;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.database.QueryCursor;
import com.lanrerex.integration.database.Values;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.response.ConfidenceItem;
import com.lanrerex.response.ParsedResponse;
import com.lanrerex.response.ResponseBody;
import com.lanrerex.response.ResponseParser;
import com.lanrerex.core.Clock;

public final class VnoteRecord2  {

	/**
	 * Vnote flags.
	 */
	private long flags ;
	
	/**
	 * Vnote timestamps.
	 */
	private long[] timestamps;
	
	/**
	 * Vnote duration.
	 */
	private long duration   ;
	
	/**
	 * Vnote file type.
	 */
	private long fileType;
	
	/**
	 * Used by parseVttFile as the number of bytes to read from the file; for a generated welcome
	 * file it is set from the text length.
	 */
	private long fileSize ;
	
	private String filename;
	
	/**
	 * Row _id in the vnotes table; 0 means no row is held, and buildRecordValues then leaves _id
	 * out.
	 */
	private int recordId;
	
	private String senderName;
	
	private String senderMdn;
	
	private String senderEmail;
	
	private String subject;
	
	private String recipientMdns;

	private String recipientEmails;

	/**
	 * Direction code; each write path refuses values outside 0 to 6 with status 2, and createVnote
	 * uses values 0 to 4 to choose which timestamp slot to stamp.
	 */
	private int dirId;

	private String previousSender;

	private String guid;

	private String inReplyToGuid;
	
	private String inReplyToName;
	
	/**
	 * When non-empty, insertVnote looks for an existing vnotes row with the same uri and updates
	 * it instead of inserting another.
	 */
	private String uri;
	
	private String forwardToGuid;

	/**
	 * Set when the record has changes not yet saved.
	 */
	private boolean dirty;
	
	/**
	 * Set when the record holds a saved or loaded vnote.
	 */
	private boolean loaded;
	
	private int pendingCount;
	/**
	 * x-VTT-ID
	 */
	private String vttId;
	/**
	 * Order of the file.
	 */
	private int fileOrder;
	
	private int transcribeRate;
	private String mimeGuid;
	private String txtSummary;
	
	/**
	 * Read by upsertRecord to pick fileOrder; parseVttFile resets it to empty.
	 */
	private String transcriptionType;
	private String provider;
	private String fullSummary;
	
	
	/**
	 * Result of ResponseParser.parseBytes in parseVttFile; passed to and from the snapshot
	 * unchanged otherwise.
	 */
	private ParsedResponse parsedVnote = null;
	
	/**
	 * Source of the content resolver and the notification hooks.
	 */
	private VnotesService dataSource = null;
	
	/**
	 * Creates an empty VnoteRecord.
	 */
	public VnoteRecord2() 
	{
		flags = 0;
		timestamps = new long[6];
		duration = 0;
		fileType= 0;
		fileSize = 0;
		filename = ""; 
		recordId = 0;
		senderName = ""; 
		senderMdn = ""; 
		senderEmail = ""; 
		subject = "";
		recipientMdns = ""; 
		recipientEmails = "";
		dirId = 0; 
		previousSender = ""; 
		inReplyToGuid = "";
		inReplyToName = ""; 
		uri = ""; 
		guid = ""; 
		forwardToGuid = "";
		dirty = false;
		loaded = false;
		pendingCount = 0;
		vttId = "";
		fileOrder = 0;
		transcribeRate = 0;
		mimeGuid = ""; 
		txtSummary = "";
		transcriptionType = ""; 
		provider = ""; 
		fullSummary = ""; 
		parsedVnote = null;
		// This is the only place dataSource is set; resetFields leaves it alone, so it stays
		// usable across loads.
		dataSource = VnotesService.getInstance();
	}
	
	/**
	 * 
	 * @param requestedDirection
	 * @param vNoteSnapshot
	 * @param status
	 */
	 public final void createVnote( int requestedDirection, VnoteSnapshot vNoteSnapshot, IntRef status )
	 {
		// Accepts directions 0 to 6; any other value sets status 2 and changes nothing.
		if ( ( 0 <= requestedDirection && 7 > requestedDirection) )
		{
			// A snapshot that already carries a record id is refused with status 4, so calling
			// createVnote again with a snapshot it has already filled in inserts nothing.
			if ( 0 != vNoteSnapshot.getRecordId() )
			{
				status.value = 4;
			   	return;
			}
			
			// Writes pending changes of the record now held before resetFields clears it; a failed
			// save aborts with that status.
			saveIfDirty( status );
			if  ( 0 != status.value )
			{
				return;
			}
			resetFields();
			flags = vNoteSnapshot.getFlags();
			// The array is shared, not copied, so the timestamp stamped below also appears in the
			// snapshot's own array.
			timestamps = vNoteSnapshot.getTimestamps();
			duration = vNoteSnapshot. getDuration();
			fileType= vNoteSnapshot.getFileType();
			fileSize = vNoteSnapshot.getFileSize();
			filename = vNoteSnapshot.getFilename();
			recordId = vNoteSnapshot.getRecordId();
			senderName = vNoteSnapshot.getSenderName();
			senderMdn = vNoteSnapshot.getSenderMdn();
			senderEmail = vNoteSnapshot.getSenderEmail(); 
			subject = vNoteSnapshot.getSubject();
			recipientMdns = vNoteSnapshot.getRecipientMdns();
			recipientEmails = vNoteSnapshot.getRecipientEmails();
			dirId = vNoteSnapshot.getDirId();
			previousSender = vNoteSnapshot.getPreviousSender();
			inReplyToName = vNoteSnapshot.getInReplyToName();
			guid = vNoteSnapshot.getGuid();
			inReplyToGuid = vNoteSnapshot.getInReplyToGuid();
			uri = vNoteSnapshot.getUri();
			forwardToGuid = vNoteSnapshot.getForwardToGuid();
			
			// set attachment flag of MMS when created
			if ( vNoteSnapshot.getVttId().length() != 0 )
			{
				// insertVnote tests this bit together with direction 3 to add the entry as a part
				// of the parent whose guid equals vttId, rather than as a new vnote.
				flags |= 0x20000L;
				vttId = vNoteSnapshot.getVttId();
			}
			
			txtSummary = vNoteSnapshot.getTxtSummary();
			fileOrder = vNoteSnapshot.getFileOrder(); 
			transcribeRate = vNoteSnapshot.getTranscribeRate();
			mimeGuid = vNoteSnapshot.getMimeGuid();
			parsedVnote = vNoteSnapshot.getParsedVnote();
			// The requested direction overrides the snapshot's dirId and picks the stamped slot: 0
			// or 1 use slot 0, 2 uses slot 1, 3 or 4 use slot 2, and 5 or 6 stamp none.
			dirId = requestedDirection;
			
			if (dirId == 1 || dirId == 0 ) 
			{
				timestamps[0] = Clock.now();
				dirty = true;
			}
			else if (dirId == 2)
			{
				timestamps[1] = Clock.now();
				dirty = true;
			}
			else if ( dirId == 3 || dirId == 4 )
			{
				timestamps[2] = Clock.now();
				dirty = true;
			}
			
			ObjectRef idReplyValue = new ObjectRef(0);
			recordId = insertVnote(status, idReplyValue);
			
			// insertVnote fills idReplyValue only when the entry became a part of an existing
			// vnote. Example: a part attached to parent row 57 returns 0 but leaves 57 here, so
			// the snapshot gets 57; any other insert leaves 0 here and the returned id is used.
			if (((Integer) idReplyValue.value).intValue() != 0)
			{
				vNoteSnapshot.setRecordId((Integer)idReplyValue.value);
			}
			else
			{
				vNoteSnapshot.setRecordId(recordId);
			}
			vNoteSnapshot.setFlags(flags);
			// Only a non-blank summary overwrites the snapshot's, so a parse that found nothing
			// keeps what the caller supplied.
			if ( !Strings.isBlank( txtSummary ) )
			{
				vNoteSnapshot.setTxtSummary(txtSummary);
			}
			
			// set mime guid,file_order, parsedVnote
			vNoteSnapshot.setMimeGuid(mimeGuid);
			vNoteSnapshot.setFileOrder(fileOrder);
			vNoteSnapshot.setParsedVnote(parsedVnote);
			
			// Follow-up work runs only on success: fileType may have become 2 for a generated
			// welcome file and is copied back, and direction 1 triggers the outbox.
			if (status.value == 0)
			{
				long vnoteFileType = vNoteSnapshot.getFileType();
			
				if (vnoteFileType != this.fileType)
				{
					vNoteSnapshot.setFileType(this.fileType);
				}
			
				if ( requestedDirection == 1 ) 
				{
					DebugLog.logDebug(28, "CM_ VN-ENT Vnote created in outbox");
					dataSource.triggerOutbox();
				}
				MetricRecord.submit(new CreateMessage(recordId, requestedDirection, vNoteSnapshot.getSenderName(), vNoteSnapshot.getRecipientMdns(), vNoteSnapshot.getRecipientEmails(), vNoteSnapshot.getInReplyToGuid()));
	        }
		}
		else
		{
			status.value = 2;
		}	
	}

	public final void setFlags(long flags) {
		this.flags = flags;
	}
	
	/**
	 * 
	 * @param status
	 */
	 public final void markRead( IntRef status ) 
	{
		// Returns without touching status when no vnote is loaded.
		if( loaded == false )
		{
			return;
		}
		// When bit 0x10000 is already set, the call succeeds without saving again.
		if( 0x10000L == (flags & 0x10000L) )
		{
			status.value = 0;
			return;
		}
		if ( ( ( 3 == dirId ) || ( 4 == dirId ) )
			  && ( 0L == 2L )
			  && ( 0L == ( flags & 2L ) ) )
		{
			timestamps[3] = Clock.now();
			if(DebugFlags.DM_NOTIFY)
			{
				dataSource.getDmSet().sendEdit(recordId, dirId, (int)timestamps[3]);
			}
			else
			{	
				dataSource.notifyVnotesChanged( recordId );
			}
		}
		// Sets the bit and saves at once through saveToDb, which clears dirty on success.
		flags |= 0x10000L;
		dirty = true;
		saveToDb( status );
	}

	/**
	 * 
	 * @param status
	 */
	public final void saveIfDirty( IntRef status ) 
	{
		// Status ends at 0 when nothing was saved.
		if ( loaded && dirty )
		{
			saveToDb( status );
		}
		else
		{
			status.value = 0;
		}
	}
	
	/**
	 * 
	 * @param vNoteSnapshot
	 */
	 public final void copyTo( VnoteSnapshot vNoteSnapshot ) 
	 {
		// Copies the held fields into the snapshot, except guid, uri and vttId. The timestamps
		// array is passed as is, so the snapshot and this record then share it.
		vNoteSnapshot.setFlags( flags );
		vNoteSnapshot.setTimestamps( timestamps );
		vNoteSnapshot.setDuration( duration );
		vNoteSnapshot.setFileType( fileType );
		vNoteSnapshot.setFileSize( fileSize );
		vNoteSnapshot.setFilename( filename );
		vNoteSnapshot.setRecordId( recordId );
		vNoteSnapshot.setSenderName( senderName );   
		vNoteSnapshot.setSenderMdn( senderMdn );
		vNoteSnapshot.setSenderEmail( senderEmail );
		vNoteSnapshot.setSubject( subject );
		vNoteSnapshot.setRecipientMdns( recipientMdns );
		vNoteSnapshot.setRecipientEmails( recipientEmails );
		vNoteSnapshot.setDirId( dirId ); 
		vNoteSnapshot.setPreviousSender( previousSender );
		vNoteSnapshot.setInReplyToName( inReplyToName );
		vNoteSnapshot.setInReplyToGuid( inReplyToGuid );
		vNoteSnapshot.setForwardToGuid( forwardToGuid ); 
		vNoteSnapshot.setTxtSummary( txtSummary );
		vNoteSnapshot.setFileOrder( fileOrder );
		vNoteSnapshot.setTranscribeRate( transcribeRate );
		vNoteSnapshot.setMimeGuid( mimeGuid );
		vNoteSnapshot.setParsedVnote(parsedVnote);
	}
	 
	/**
	 * 
	 * @param uri
	 */
	public final void setSafe(String uri)
	{
		// Changes uri only; dirty is not set, so saveIfDirty does not write this change by itself.
		this.uri = uri;
	}
	
	/**
	 * 
	 * @param vnoteId
	 * @param status
	 */
	 public final void loadById( int vnoteId, IntRef status )
	 {
		 // Id 0 is refused with status 4 before any save or reset happens.
		 if ( 0 == vnoteId )
		 {
			 DebugLog.logError(28, " Bad v id" );
			 status.value = 4;
			 return;
		 } else {
			// On a failed save, the current record stays loaded and its fields untouched.
			saveIfDirty( status );
			if ( 0 != status.value )
			{
				DebugLog.logError(28, " Error save curr" );
				return;
			}
			resetFields();
			loadFromDb( vnoteId, status );
		 }
	}
	
	 /**
	  * 
	  * @param vnoteId
	  * @param token
	  * @param status
	  */
	 public final void loadNext( int vnoteId, int token, IntRef status ) 
	 {
		 if ( 0 == vnoteId )
		 {
			DebugLog.logError(28, " Bad v id" );
			status.value = 4;
			return;
		 }
		 // When the id and direction equal those already held, the call succeeds without touching
		 // the database. Example: holding record 12 in direction 3, loadNext(12, 3) returns at
		 // once, while loadNext(12, 2) saves and reloads.
		 if (( vnoteId == recordId ) && ( token == this.dirId ))
		 {
			status.value = 0;
			return;
		 }
		 saveIfDirty( status );
		 if ( 0 != status.value )
		 {
			DebugLog.logError(28, " Error save curr" );
			return;
		 }
		
		resetFields();
		loadFromDb( vnoteId, status );
	 }

	/**
	 * 
	 * @param softDelete
	 * @param status
	 */
	 final void deleteVnote( boolean softDelete, IntRef status )
	 {
		 // Direction 3 entries are soft-deleted first; nothing more to do if that succeeded.
		 if ( dirId == 3 )
		 {
			 int count = VnotesDbUtils.deleteRecord(dataSource.contentResolver, true, "vnotes", recordId, "_id="  + recordId );
			// A nonzero count from the first deleteRecord call ends the delete, leaving status and
			// all fields unchanged.
			if ( 0 != count )
			{
				return;
			}
		 }
		 
		 int vnoteId = recordId;
		 // Without a content resolver, status is 28 and nothing is deleted.
		 if ( dataSource.contentResolver == null )
		 {
			 status.value = 28;
		 }
		 else
		 {
			 // Removes the vnotes row, then the vnotes_mime rows whose record_id matches; the
			 // counts are not read, and status is set to 0 regardless.
			 VnotesDbUtils.deleteRecord(dataSource.contentResolver, false, "vnotes", vnoteId, "_id="  + vnoteId );
			 VnotesDbUtils.deleteRecord(dataSource.contentResolver, false, "vnotes_mime", vnoteId, "record_id="  + vnoteId );
			 status.value = 0;
		 }
		 
		 if ( status.value == 0)
		 {

			 // Only a soft delete is reported through dataSource.getDmSet(), using the id and
			 // direction before resetFields clears them.
			 if ( softDelete )
			 {
				dataSource.getDmSet().sendDelete(this.recordId, this.dirId);
			 }
			resetFields();
			MetricRecord.submit(new DeleteMessage(recordId, softDelete, status.value));
		}
	}
	
	/**
	 * 
	 * @param status
	 */
	protected final void saveToDb( IntRef status ) 
	{
		if ( dataSource.contentResolver == null)
		{
			status.value = 28;
			return;
		}
		
		// Needs a resolver (else status 28) and a direction from 0 to 6 (else status 2) before
		// anything is written.
		if ( ( 0 > dirId ) || ( 7 <= dirId ) )
		{
			status.value = 2;
			return;
		}

		String updateWhere = "_id=" + recordId;
		Values values = buildRecordValues();
		if (  values == null )
		{
			status.value = 29;
			return;
		}

		// The update counts are not read; status becomes 0 once both updates have been issued.
		VnotesDbUtils.updateWhere(dataSource.contentResolver, false, "vnotes", recordId, values, updateWhere);
		
		values = buildMimeValues( true );
		// Only the mime row whose file_type equals the current fileType is updated. Example:
		// record 12 with fileType 2 gives the clause "record_id = 12 AND file_type = 2".
		String mimeUpdateWhere = "record_id = " + recordId + " AND file_type = " + fileType;
		VnotesDbUtils.updateWhere(dataSource.contentResolver, false, "vnotes_mime", recordId, values, mimeUpdateWhere );		
		
		status.value = 0 ;
		dirty = false;
		// After a save the record counts as loaded, so later saveIfDirty calls write it whenever
		// it is marked dirty.
		loaded = true;

	}
	 
	public final String getSenderName()
	{
		return senderName;
	}

	public final String getSubject()
	{
		return this.subject;
	}
	
	public final String getRecipientMdns()
	{
		return this.recipientMdns;
	}
	
	public final String getRecipientEmails()
	{
		return this.recipientEmails;
	}

	public final int getDirId()
	{
		return this.dirId;
	}
	
	public final String getPreviousSender()
	{
		return this.previousSender;
	}
	
	public final String getGuid()
	{
		return this.guid;
	}

	public final String getInReplyToGuid()
	{
		return this.inReplyToGuid;
	}
	
	public final String getUri()
	{
		return this.uri;
	}
	
	public final long[] getTimestamps()
	{
		return this.timestamps;
	}
		
	public final long getFlags()
	{
		return this.flags;
	}
	
	public final long getFileType()
	{
		return this.fileType;
	}
	
	public final long getFileSize()
	{
		return this.fileSize;
	}
	
	public final String getFilename()
	{
		return this.filename;
	}
	
	public final int getRecordId()
	{
		return this.recordId;
	}
	
	public final void markDirty()
	{
		dirty = true;
	}

	/**
	 *  Reset the record fields
	 */
	private void resetFields()
	{
		// Clears the fields before a load or create. senderEmail, fileOrder, vttId,
		// transcriptionType, provider, fullSummary and dataSource keep their values.
		flags = 0; 
		timestamps = new long[6];
		duration = 0;
		fileType = 0;
		fileSize = 0;
		filename = ""; 
		recordId = 0; 
		senderName = ""; 
		senderMdn = ""; 
		subject = ""; 
		recipientMdns = ""; 
		recipientEmails = ""; 
		dirId = 0; 
		previousSender = ""; 
		guid = ""; 
		inReplyToGuid = ""; 
		inReplyToName = "";
		uri = ""; 
		forwardToGuid = ""; 
		txtSummary = ""; 
		transcribeRate = 0; 
		mimeGuid = ""; 

		dirty = false;
		loaded = false;
		parsedVnote = null;
	}

	/**
	 * 
	 * @param vnoteId
	 * @param status
	 */
	public final void loadFromDb( int vnoteId, IntRef status )
	{
		// Joins vnotes to vnotes_mime on _id=record_id, so a vnote with no mime row is not found.
		String innerJoin = "_id=" + vnoteId + " AND _id=record_id";
		
		// Columns are read below by position, so this order must match indexes 0 to 27 used there;
		// index 22, record_id, is read into no field.
		String[] projection = {"_id", "dir_id", "sender_name", "sender_mdn",
				"sender_email", "subject", "recipient_mdns", "recipient_emails", "previous_sender",
				"guid", "in_reply_to_guid", "in_reply_to_name", "uri", "status", "out_timestamp",
				"sent_timestamp", "recv_timestamp", "read_timestamp", "repl_timestamp",
				"fwd_timestamp", "forward_to_guid", "txt_summary", "record_id", "file_type",
				"file_order", "filename_only", "file_size", "duration"};
		if ( dataSource.contentResolver == null )
		{
			status.value = 28;
			return;
		}

		// Perform a query for this vnote
		QueryCursor c = VnotesDbUtils.queryDb(dataSource.contentResolver, "vnotes,vnotes_mime", projection, innerJoin, null);
		
		
		if (c ==  null)
		{
			status.value = 29;
			return;
		}
		// An empty result is handled like a failed query: the cursor is closed and status becomes
		// 29, with the fields as they were.
		if ( c.getCount() == 0 )
		{
			c.close();
			status.value = 29;
			return;
		}
		// Only the first row is read, so when a vnote has several mime rows, that row alone
		// supplies fileType, fileOrder, filename, size and duration.
		c.moveToFirst();

		// Otherwise, read in all the values
		recordId = c.getInt(0);
			dirId = c.getInt( 1 );
			senderName = c.getString( 2 ) != null ? c.getString( 2 ) : "";
			senderMdn = c.getString( 3 ) != null ? c.getString( 3 ) : "";
			senderEmail = c.getString( 4 ) != null ? c.getString( 4 ) : "";
			subject = c.getString( 5 ) != null ? c.getString( 5 ) : "";
			recipientMdns = c.getString( 6 ) != null ? c.getString( 6 ) : "";
			recipientEmails = c.getString( 7 ) != null ? c.getString( 7 ) : "";
			previousSender = c.getString( 8 ) != null ? c.getString( 8 ) : "";
			guid = c.getString( 9 ) != null ? c.getString( 9 ) : "";
			inReplyToGuid = c.getString( 10 ) != null ? c.getString( 10 ) : "";
			inReplyToName = c.getString( 11 ) != null ? c.getString( 11 ) : "";
			uri = c.getString( 12 ) != null ? c.getString( 12 ) : "";
			flags = c.getInt( 13 );
			timestamps[0] = c.getLong(14);
			timestamps[1] = c.getLong(15);
			timestamps[2] = c.getLong(16);
			timestamps[3] = c.getLong(17);
			timestamps[4] = c.getLong(18);
			timestamps[5] = c.getLong(19);
			// Unlike the fields above, forwardToGuid and txtSummary are not replaced by empty
			// strings when their column is null.
			forwardToGuid = c.getString(20);
			txtSummary = c.getString(21);
			fileType = c.getInt(23);
			fileOrder = c.getInt( 24 );
			filename = c.getString( 25 ) != null ? c.getString( 25 ) : "";
			fileSize = c.getInt( 26 );
			duration = c.getInt( 27 );
		
		// Clean up our cursor
		c.close();

		status.value = 0;
		dirty = false;
		loaded = true;
	}
	
	/**
	 * Builds the values of the vnotes table row.
	 * @return A Values object with the vnote attributes.
	 */
	private Values buildRecordValues()
	{
		Values values = new Values();
		
		// A record that does not yet have an id produces values without _id.
		if ( recordId != 0 )
		{
			values.values.put("_id", recordId);
		}
		
		values.values.put("dir_id", dirId);
		values.values.put("sender_name", senderName);
		values.values.put("sender_mdn", senderMdn);
		values.values.put("sender_email", senderEmail);
		values.values.put("subject", subject);
		values.values.put("recipient_mdns", recipientMdns);
		values.values.put("recipient_emails", recipientEmails);
		values.values.put("guid", guid);
		// flags are stored in the status column, and timestamp slots 0 to 5 go to the out, sent,
		// recv, read, repl and fwd columns.
		values.putLong("status", flags);
		values.putLong("out_timestamp", timestamps[0]);
		values.putLong("sent_timestamp", timestamps[1]);
		values.putLong("recv_timestamp", timestamps[2]);
		values.putLong("read_timestamp", timestamps[3]);
		values.putLong("repl_timestamp", timestamps[4]);
		values.putLong("fwd_timestamp", timestamps[5]);
		
		values.values.put("previous_sender", previousSender);
		values.values.put("in_reply_to_guid", inReplyToGuid);
		values.values.put("in_reply_to_name", inReplyToName);

		values.values.put("uri", uri);
		values.values.put("forward_to_guid", forwardToGuid) ;
		values.values.put("txt_summary", txtSummary);
		
		return values;
	}

	/**
	 * 
	 * @param isUpdateOrInsert
	 * @return
	 */
	private Values buildMimeValues( boolean isUpdateOrInsert )
	{
		Values values = new Values();	
	    // The insert path passes false and leaves record_id out; insertVnote(IntRef) adds it once
	    // the row id is known, or hands the values to insertVnoteWithMime.
	    if ( isUpdateOrInsert )
	    {	    
	    	values.values.put("record_id", recordId);
		}
	    
	    values.putLong("file_type", fileType);

		values.values.put("file_order", fileOrder);
		
		values.values.put("filename_only", filename);
		
		values.putLong("file_size", fileSize);
		values.putLong("duration", duration);
		values.values.put("transcribe_rate", transcribeRate);
		values.values.put("mime_guid", mimeGuid);
		
		return values;
	}
	
	/**
	 * Direction 3 with bit 0x20000 set adds the entry as a new mime part of the existing vnote
	 * found by vttId; otherwise a new vnote row is inserted, or one with the same uri is updated.
	 * Returns the record id, or 0 with status set on failure.
	 */
	private int insertVnote(IntRef status, ObjectRef recordidRep) {
		// Set to 0 first so createVnote can tell the part case, which stores the parent id here,
		// from every other case.
		recordidRep.value = new Integer(0);
			if (dataSource.contentResolver ==  null)
			{
				status.value = 28;
				return 0;
			}
			if ( ( 0 > dirId ) || ( 7 <= dirId ) )
			{
				status.value = 2;
				return 0;
			}
			if ( ( dirId == 3 ) && ( ( flags & 0x20000L ) != 0 ) )	// handle add parts of MMS
			{
				if ( vttId.length() == 0 )
				{
					DebugLog.logError(28, "VNOTES PROVIDER - MMS malformat: x-VTT-ID doesn't exist!");
					status.value = 4;
					return 0;
				}
	
				// find the parent
				int[] id = dataSource.findVnoteByGuid(vttId, dirId);
				if ( null == id )
				{
					DebugLog.logError( 28, "can not find parent with guid: " + vttId + " in DB" );
					status.value = 22;
					return 0;
				}
				if(!parseVttFile()) {
					DebugLog.logError(28, "Parse v2t xml file error. No file_order and summary.");
					status.value = 22;
					return 0;
				}
				
				// Only bit 0x4000 of the entry's own flags is merged into the parent's flags, e.g.
				// entry 0x24000 and parent 0x11 give 0x4011. recordId points at the parent only
				// while upsertRecord runs and is then restored.
				long keptFlags = flags & 0x4000L;
				int thisRecordId = recordId;	// save current record id
				recordId = id[0];			// get parent record id
				flags = (id[1] | keptFlags); 	// get parent flag
				
				int mimeRecordId = upsertRecord(status);
				recordId = thisRecordId;
	
				if ( mimeRecordId <= 0 )
				{
					DebugLog.logError(28, "VNOTES PROVIDER - Insert Vnotes Mime Failed!");
					status.value = 29;
					return 0;
				}
				else
				{
					recordidRep.value = new Integer(id[0]);  
				}	
			}
			else			// handle MMS parent and all others
			{	
			    boolean isNeedGenFile = false;
				// On the builds selected by the two BuildConfig flags, bit 0x8000 with bit 0x400
				// asks for a generated file; the bit is cleared before the insert, so the stored
				// status lacks it.
				if((( flags & 0x400L ) != 0) && (BuildConfig.IS_HM_SERVICE || BuildConfig.IS_NEOPIXEL_SERVICE)) {
					
					if ( ( flags & 0x8000L ) != 0 )
					{
						isNeedGenFile = true;
						flags &= ~0x8000L;
					}
				}
				
				int recordIns = insertVnote( status );
				if ( recordIns <= 0 )
				{
					DebugLog.logError( 28, "VNOTES PROVIDER - Insert Vnotes Failed!" );
					status.value = 29;
					return 0;
				}
				// A welcome text file is named and created. fileType becomes 2 so that
				// parseVttFile accepts the file, and the result is added as a mime part of the new
				// row. If naming throws, the exception is printed and an empty name is used.
				if ( isNeedGenFile )
				{
					String fileNameStr = "";
					try {
						fileNameStr = VnotesService.generateVnoteFilename(2L, status);
						filename = fileNameStr;
					} catch (BaseIntegrationException e) {
						e.printStackTrace();
					}
					
					String content = FileOperations.getInstance().createWelcomeText(fileNameStr);
					fileType = 2;
					// This is the character count of the text, which parseVttFile then uses as its
					// read length.
					fileSize = content.length();
					
				  
					if(!parseVttFile()) {
						DebugLog.logError(28, "Parse v2t xml file error. No file_order and summary.");
						status.value = 22;
						return 0;
					}
				 
					recordIns = upsertRecord( status );
					if ( recordIns <= 0 )
					{
						DebugLog.logError( 28, "VNOTES PROVIDER - Insert Vnotes Mime Failed!" );
						status.value = 29;
						return 0;
					}
				}
			}
	
			// On success, the record counts as saved and loaded.
			status.value = 0;
			dirty = false;
			loaded = true;
			return recordId;
		}

		/**
		 * Inserts the vnote and its mime entry, or updates the vnote that has the same uri.
		 * @return the vnote row id, 0 on failure
		 */
		private int insertVnote( IntRef status )
		{
			if ( dataSource.contentResolver == null )
			{
				status.value = 28;
				return 0;
			}
			if ( ( 0 > dirId ) || ( 7 <= dirId ) )
			{
				status.value = 2;
				return 0;
			}
			Values values = buildRecordValues();
			if ( values == null )
			{
				status.value = 29;
				return 0;
			}
			Values mimeValues = buildMimeValues( false );
			if ( mimeValues == null )
			{
				status.value = 29;
				return 0;
			}
			int rowId = 0;
			// A non-empty uri is looked up first; exactly one match means that row is updated in
			// place instead of a second row being inserted.
			if ( !uri.equalsIgnoreCase("") )
			{
				String[] projection = {"_id", "uri", "status"};
				if ( dataSource.contentResolver == null )
				{
					status.value = 28;
					return 0;
				}
				// Single quotes are doubled so the uri stays one SQL string literal, e.g. a'b
				// becomes uri='a''b'.
				String uriWhere = "uri='" + uri.replace("'", "''") + "'";
				QueryCursor c = VnotesDbUtils.queryDb(dataSource.contentResolver, "vnotes", projection, uriWhere, null);
				if ( c != null )
				{
					if ( c.getCount() == 1 )
					{
						c.moveToFirst();
						rowId = c.getInt(0);
						c.close();
						// A mime row is added to the matched vnote only if the update changed a
						// row and a non-empty filename is held.
						if ( VnotesDbUtils.updateWhere(dataSource.contentResolver, false, "vnotes", 0, values, uriWhere) > 0
								&& filename != null && !filename.equalsIgnoreCase("") )
						{
							mimeValues.values.put("record_id", rowId);
							VnotesDbUtils.insertMime(dataSource.contentResolver, mimeValues);
						}
					}
					else
					{
						c.close();
					}
				}
			}
			// Falls back to a fresh insert when there is no uri or no single match.
			if ( rowId <= 0 )
			{
				// A null filename inserts the vnote without a mime row.
				rowId = VnotesDbUtils.insertVnoteWithMime(dataSource.contentResolver, values, filename == null ? null : mimeValues);
			}
			if ( rowId <= 0 )
			{
				DebugLog.logError( 23, "VNOTES PROVIDER - Insert Vnotes Failed!" );
				status.value = 29;
				return 0;
			}
			recordId = rowId;
			return rowId;
		}

		/**
		 * Writes the summary, and a cleared status bit, to the vnotes row at recordId, then adds a
		 * mime row for it and returns the mime row id, 0 on failure.
		 */
		private int upsertRecord(IntRef status) {
			Values values = new Values();
			// fileOrder is derived here: bit 0x4000 gives 30, a blank transcriptionType gives 20,
			// and otherwise "human" in any case gives 10 and anything else 20. Example: flags
			// 0x4011 give 30 whatever the type.
			if((flags & 0x4000L)> 0L) {
				fileOrder = 30;
			} else if(Strings.isBlank(transcriptionType)) {
				fileOrder = 20;
			} else {
				fileOrder = transcriptionType.compareToIgnoreCase("human") == 0 ? 10 : 20;
			}
			
			// status is written only when bit 0x8000 was set; otherwise the update changes
			// txt_summary alone.
			if((flags & 0x8000L) > 0L ) {
				DebugLog.logInfo(49, "vtt before Status 0x%x", flags );
				flags &= ~0x8000L;
				DebugLog.logInfo(49, "vtt after Status 0x%x", flags );
				values.putLong("status", flags);
			}
			
			String updateWhere = "_id=" + recordId;
			values.values.put("txt_summary", txtSummary);

			VnotesDbUtils.updateWhere(dataSource.contentResolver, false, "vnotes", recordId, values, updateWhere);
			
			values = buildMimeValues(true);
			if( null == values ) {
				status.value = 29;
				return 0;
			}
			
			int rowId = VnotesDbUtils.insertMime(dataSource.contentResolver, values);
			if (rowId == 0)  // not inserted: remove the mime entry with the same file type and order, then retry
			{
				String whereClause = "file_type=" + fileType + " AND file_order=" + fileOrder;
				VnotesDbUtils.deleteRecord(dataSource.contentResolver, false, "vnotes_mime", recordId, whereClause);
				rowId = VnotesDbUtils.insertMime(dataSource.contentResolver, values);
			}
			
			return rowId;
		}

		/**
		 * Opens the file named by filename, reads fileSize bytes, and parses them into
		 * parsedVnote, fullSummary and txtSummary. Returns false when fileType is not 2 or when
		 * the file cannot be opened or read.
		 */
		private boolean parseVttFile() {
			boolean parsed = false;
			if(this.fileType != 2) { // text/xml
				DebugLog.logError(28, "VTT file type is not text/xml. File type: " + this.fileType);
				return false;
			}
			
			String xmlFilename = this.filename;
			DebugLog.logDebug(49, "xml file name =" + xmlFilename);
			FileOperations fileOp = FileOperations.getInstance();
			FileHolder xmlFileHolder = new FileHolder(); 

			int error = fileOp.openFile(xmlFilename, xmlFileHolder);
			int size = (int) this.fileSize;
			DebugLog.logDebug(49, "file size from VnoteEntry = " + size ); 
			
			if(error != 0) {
				DebugLog.logError(49, "can not open file " + xmlFilename);
			} else {
				byte[] temp = new byte[size];
				IntegerHolder temp_size = new IntegerHolder();
				temp_size.value = size;
				error =  fileOp.readFully(xmlFileHolder, temp, temp_size);
				
				if(error != 0) {
					DebugLog.logError(49, "File read error " + xmlFilename);
					fileOp.closeFile(xmlFileHolder);	
				} else {
					parsedVnote = ResponseParser.parseBytes(temp);
					
					// These fields are cleared before use, so a response without items leaves them
					// empty; fileOrder is also set to 0 here and recomputed by upsertRecord.
					txtSummary = ""; fileOrder = 0;transcriptionType = ""; provider = "";fullSummary = "";
					if ( null != parsedVnote.items ) {
						ResponseBody responseBody = ResponseParser.getFirstItem(parsedVnote);
						ConfidenceItem item = null;
						if(responseBody != null) { 
							// The item with the highest confidence among the first body's sections
							// supplies the summary.
							item = ResponseParser.findHighestConfidence(responseBody.sections);
						}
						
						if ( null != item ) {
							fullSummary = item.name; 
							 // Names over 120 characters are cut to 120 and "..." is added: a
							 // 150-character name gives a 123-character txtSummary, while
							 // fullSummary keeps all 150.
							 if ( null != fullSummary  && fullSummary.length() > 120 ) {
								txtSummary = fullSummary.substring(0,120);
								txtSummary += "...";
							 } else {
								txtSummary = fullSummary;
							 }
						}
					}
					DebugLog.logInfo(49, "transcription type - %s, provider - %s, summary - %s", transcriptionType, provider, txtSummary);
					if (!Strings.isBlank(provider))
						fullSummary += "\n\n" + provider;

					fileOp.closeFile(xmlFileHolder);										
					parsed = true;
				}
			}
			return parsed;					
		}
}
