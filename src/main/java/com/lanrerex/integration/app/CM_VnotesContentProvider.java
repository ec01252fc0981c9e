/*
 * Exposes voice-note records from two databases, an internal one and an external one, through a
 * single content provider. A static URI matcher turns each URI into an integer code. Codes from
 * 101 up select the external database, and codes below 100 select the internal one. The query,
 * insert, update and delete methods each switch on that code. For URIs that end in an id, they
 * fold the id into the selection, hand the work to VnotesDbUtils, and then notify the content
 * resolver. onCreate must open both databases before other calls succeed, and an update on the
 * mounted URI later closes or reopens the external one.
 */
package com.lanrerex.integration.app;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lanrerex.app.vnotes.CM_VnoteSearchResultsActivity;
import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnoteUtils;
import com.lanrerex.auth.DateTime;
import com.lanrerex.auth.Validation;
import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.integration.database.Database;
import com.lanrerex.integration.database.QueryCursor;
import com.lanrerex.integration.database.Values;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.vnotes.VnotesDbUtils;

/**
 * The only state besides the static matcher is the two database handles. Every operation reads
 * them, and only onCreate and the mounted update case write them.
 */
public class CM_VnotesContentProvider extends ContentProvider implements ProviderUris {

    /**
     * The matcher is shared by all instances and filled once in the static block. Unregistered
     * URIs match as NO_MATCH, which falls to the default branch of every switch below.
     */
    private static final UriMatcher uriMatcher;
    
    /**
     * Opened with openDb(0) in onCreate. Every internal code passes this handle to VnotesDbUtils.
     */
    private Database internalDb = null;
    /**
     * Opened with openDb(1) in onCreate. The code 202 update can set it back to null, and
     * afterwards external codes pass that null to VnotesDbUtils until a later mount reopens it.
     */
    private Database externalDb = null;
    
    static
    {
        // NO_MATCH is the root code, so a URI that fits no pattern yields it.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        
        // A "#" pattern matches one numeric segment and "*" matches any one segment. The methods
        // read that segment as path segment 1 or as the last segment.
        uriMatcher.addURI("com.lanrerex.provider", "vnotes", 1);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes/#", 2);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_no_delete_folder", 15);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_no_delete_folder/#", 16);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime", 3);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_inbox", 4);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime/#", 5);
        uriMatcher.addURI("com.lanrerex.provider", "changes", 6);
        uriMatcher.addURI("com.lanrerex.provider", "changes/#", 7);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_join", 8);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_delete_bulk_list/*", 9);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_no_delete_folder_bulk_list/*", 19);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_delete_bulk_query/*", 10);
        // These three patterns all map to code 11, so a suggestion request with or without a
        // trailing segment reaches buildSuggestCursor.
        uriMatcher.addURI("com.lanrerex.provider", "search_suggest_query", 11);
        uriMatcher.addURI("com.lanrerex.provider", "search_suggest_query/*", 11);
        uriMatcher.addURI("com.lanrerex.provider", "search_suggest_query/#", 11);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_guid", 12);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_empty_directory/*", 13);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_restore_to_inbx/*", 14);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_query_range_by_id", 17);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_bulk_update", 18);
        
        //external storage
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_external", 101);
        // Codes 101 to 109 repeat codes 1 to 9 on the external database. Codes 201 and 202 exist
        // only for external storage.
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_external/#", 102);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_external", 103);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_external/#", 104);
        uriMatcher.addURI("com.lanrerex.provider", "changes_external", 105);
        uriMatcher.addURI("com.lanrerex.provider", "changes_external/#", 106);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_join_external", 107);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_delete_bulk_list_external/*", 108);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_delete_bulk_query_external/*", 109);
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_mime_guid_external", 201);
        // Code 202 is handled only by update, where the "mounted" value closes or reopens the
        // external database.
        uriMatcher.addURI("com.lanrerex.provider", "vnotes_sdcard_mounted_external", 202);
    }
    
    //Builds search suggestions from the Inbox vnotes matching the query
    private Cursor buildSuggestCursor(String[] selectionArgs) {
    	// The search text is the first selection argument. With no arguments the search runs on an
    	// empty string.
    	String query = null;
    	if (selectionArgs != null){
    		query = selectionArgs[0];
    	}else{
    		query = "";
    	}
    	
    	// 1 for 24 hour format, 0 for 12 hour format
    	int mode24Hour = 0;
    	
    	// A failed settings read is ignored, which leaves the 12-hour default in place.
    	try {
			int timeFormat = Settings.System.getInt(getContext().getContentResolver(), Settings.System.TIME_12_24);
			// Any stored value other than 12 counts as 24-hour mode, so a setting of 24 gives 1.
			mode24Hour = (timeFormat != 12) ? 1 : 0;
		} catch (Exception e) {}

        // The suggestions come from this inbox search. A null result makes the method return null.
        Cursor cursor = CM_VnoteSearchResultsActivity.searchInbox(getContext().getContentResolver(), query);
        
        if(cursor != null) {
        	// An empty result is closed and null is returned instead of an empty cursor.
        	if (cursor.getCount() > 0 && cursor.moveToFirst()) {
        		// These are the columns the search framework reads. Text 1 holds the display name,
        		// text 2 holds the time line, and the intent data id carries the vnote id so the
        		// chosen suggestion can open that note.
        		String[] vnoteColumns = new String[] {
        				"_id",
                        SearchManager.SUGGEST_COLUMN_SHORTCUT_ID,
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                        SearchManager.SUGGEST_COLUMN_ICON_1,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
        		};
        		
        		MatrixCursor mcursor = new MatrixCursor(vnoteColumns);

        		do {                    
        			int senderIndx = cursor.getColumnIndex("sender_name");      
        			int idIndx = cursor.getColumnIndex("_id");
        			int timeIndx = cursor.getColumnIndex("out_timestamp");

        			int vnoteId = cursor.getInt(idIndx);
        			// The timestamp column is in seconds. It is multiplied by 1000 below because
        			// the DateTime helpers take milliseconds.
        			long timestamp = cursor.getInt(timeIndx);

        			String address = "";
        			String senderName = "";
        			Uri photoUri = null;
        			boolean unknown = false;
        			boolean isExpiry = false;
        			String timeString = "";
        			String icon;

        			// The sender address is used first. When it is empty, the recipient address is
        			// used, so outgoing notes still get a name.
        			address = VnoteUtils.getSenderAddress(cursor);
        			if (TextUtils.isEmpty(address))
        			{
        				address = VnoteUtils.getRecipientAddress(cursor);
        			}

        			ContactInfo contactInfo = VnoteUtils.lookupContact(address, null);

        			if (contactInfo != null)
        			{
        				senderName = VnoteUtils.getContactName(contactInfo);
        			}           

        			// Addresses starting with "unknown@" are later shown with the unknown-sender
        			// string instead of a name.
        			unknown = address.startsWith("unknown@");			

        			if (timestamp != 0)
        			{
        				long duration = 0;

        				// The duration comes from the inbox snapshot and stays 0 when no snapshot
        				// is found for this id.
        				VnoteSnapshot vnote = VnoteUtils.getInboxVnote(getContext(), vnoteId);
        				if(vnote != null) {
        					duration = vnote.getDuration();
        				}

        				String time = DateTime.formatDate(timestamp * 1000, mode24Hour);
        				// This builds "relative day, date (duration) ". For a timestamp of 1000
        				// seconds, every helper receives 1,000,000 ms.
        				time = DateTime.formatRelativeDay(timestamp * 1000, 3);
        				time += ", " + DateTime.formatDate(timestamp * 1000, mode24Hour);
        				time += " (" + DateTime.formatDuration(duration) + ")" + " ";

        				timeString = time;
        			}            

        			// The name is chosen in this order: contact name first, then the sender_name
        			// column, then the address. The unknown-sender text or a formatted phone
        			// number can then replace the fallback.
        			if (TextUtils.isEmpty(senderName))
        			{
        				senderName = cursor.getString(senderIndx);            

        				// fall back to the address when no sender name is available
        				// or the mailbox is identified by phone number
        				if ((TextUtils.isEmpty(senderName)) || 
        					(VnoteManager.getInstance().getMailboxType() == 1))
        				{
        					senderName = address;
        				}

        				//display unknown sender for unknown@ addresses
        				if (unknown)
        				{
        					senderName = getContext().getString(R.string.unknown_sender);
        				}
        				else if (PhoneNumberUtils.isGlobalPhoneNumber(senderName))
        				{
        					senderName = VnoteUtils.formatPhoneNumber(senderName);            
        				}
        			}           

        			// The expiry-notice check runs only for addresses that pass the email check.
        			if (Validation.isValidEmail(address))
        			{
        				//check whether the address is an expiry notice address
        				isExpiry = VnoteUtils.isExpiryNoticeAddress(address);
        			}

        			//no contact icon for vnotes without timestamp or for expiry notices
        			boolean hideIcon = ((timestamp == 0) || (isExpiry));

        			//set the uri to the contact photo uri if available
        			Uri contactUri = VnoteUtils.getContactUri(contactInfo);
        			{
        				if(contactUri != null) {
        					photoUri = Uri.withAppendedPath(contactUri, "photo");
        				}
        			}
        			
        			// A contact photo URI wins. Otherwise the icon column gets a drawable resource
        			// id as a string, which the search framework accepts as an icon reference.
        			if(photoUri != null) {
        				mcursor.addRow(new String[] {  String.valueOf(vnoteId),
        						SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT,
        						senderName,
        						timeString,
        						photoUri.toString(),
        						String.valueOf(vnoteId)
        				});
        			} else  {	              
        				if (hideIcon)
        				{
        					icon = String.valueOf(R.drawable.icon); 
        				}
        				else
        				{
        					icon = String.valueOf(R.drawable.default_contact); 
        				}

        				mcursor.addRow(new String[] {  String.valueOf(vnoteId),
        						SearchManager.SUGGEST_NEVER_MAKE_SHORTCUT,
        						senderName,
        						timeString,
        						icon,
        						String.valueOf(vnoteId)
        				});

        			}

        		} while (cursor.moveToNext());

        		// The source cursor is closed once all of its rows are copied, so only the matrix
        		// cursor reaches the caller.
        		cursor.close();

        		return mcursor;
        	}
        	else {
        		cursor.close();
        	}
        }
		
        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
    	// Unknown URIs return 0 from the default branch without sending a change notification.
    	int delete = 0;
    	switch(uriMatcher.match(uri)) {
    	case 1:
    		delete = VnotesDbUtils.deleteRecord(internalDb, false, "vnotes", 0, where, whereArgs);
    		break;
    	case 2:
            // Path segment 1 is the record id, and the caller's clause is kept in parentheses. For
            // vnotes/42 with where "read=1", the result is "_id=42 AND (read=1)".
            String pathSegment = uri.getPathSegments().get(1);
            where = String.format("_id=%s%s", pathSegment, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		delete = VnotesDbUtils.deleteRecord(internalDb, true, "vnotes", Integer.parseInt(pathSegment), where, whereArgs);
    		break;
    	case 3:
    		delete =  VnotesDbUtils.deleteRecord(internalDb, false, "vnotes_mime", 0, where, whereArgs);
    		break;
    	case 5:
    		String rId = uri.getPathSegments().get(1);
    		where = String.format("record_id=%s%s", rId, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		delete = VnotesDbUtils.deleteRecord(internalDb, false, "vnotes_mime", Integer.parseInt(rId) , where, whereArgs);
    		break;
    	case 6:
    		delete = VnotesDbUtils.deleteRecord(internalDb, false, "changes", 0, where, whereArgs);
    		break;
    	case 7:
    		String segment = uri.getPathSegments().get(1);
    		where = String.format("_id=%s%s", segment, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		// Unlike code 2, this passes 0 as the id argument, so the id appears only inside the
    		// where clause.
    		delete = VnotesDbUtils.deleteRecord(internalDb, false, "changes", 0 , where, whereArgs);
    		break;
    	case 9:
    		// The last path segment is passed through as-is. This and code 19 differ only in the
    		// final flag.
    		delete = VnotesDbUtils.deleteBulk(internalDb, uri.getLastPathSegment(), false);
    		break;
    	case 10:
    		delete = VnotesDbUtils.deleteWhere(internalDb, uri.getLastPathSegment());
    		break;
    	case 13:
    		// The folder id is parsed from a "*" segment, so a non-numeric segment throws
    		// NumberFormatException out of delete.
    		delete = VnotesDbUtils.emptyFolder(internalDb, Integer.parseInt(uri.getLastPathSegment()));
    		break;
    	case 15:
    		// This matches the same rows as code 1 but uses deleteRecordInTable, with both flags
    		// true.
    		delete = VnotesDbUtils.deleteRecordInTable(internalDb, true, "vnotes", 0, where, whereArgs, true);
    		break;
    	case 16:
    		String vnoteId = uri.getPathSegments().get(1);
            where = String.format("_id=%s%s", vnoteId, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		delete = VnotesDbUtils.deleteRecordInTable(internalDb, true, "vnotes", Integer.parseInt(vnoteId), where, whereArgs, true);
    		break;
    	case 19:
    		delete = VnotesDbUtils.deleteBulk(internalDb, uri.getLastPathSegment(), true);
    		break;
    		
    		//EXTERNAL Storage 
    	case 101:
    		delete = VnotesDbUtils.deleteRecord(externalDb, false, "vnotes", 0, where, whereArgs);
    		break;
    	case 102:
            String pathSegment2 = uri.getPathSegments().get(1);
            where = String.format("_id=%s%s", pathSegment2, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		delete = VnotesDbUtils.deleteRecord(externalDb, false, "vnotes", Integer.parseInt(pathSegment2), where, whereArgs);
    		break;
    	case 103:
    		delete =  VnotesDbUtils.deleteRecord(externalDb, false, "vnotes_mime", 0, where, whereArgs);
    		break;
    	case 104:
    		String rId2 = uri.getPathSegments().get(1);
    		where = String.format("record_id=%s%s", rId2, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		delete = VnotesDbUtils.deleteRecord(externalDb, false, "vnotes_mime", Integer.parseInt(rId2) , where, whereArgs);
    		break;
    	case 105:
    		delete = VnotesDbUtils.deleteRecord(externalDb, false, "changes", 0, where, whereArgs);
    		break;
    	case 106:
    		String segment2 = uri.getPathSegments().get(1);
    		where = String.format("_id=%s%s", segment2, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		delete = VnotesDbUtils.deleteRecord(externalDb, false, "changes", 0 , where, whereArgs);
    		break;
    	case 108:
    		// External bulk-list deletes use deleteBulkList instead of the deleteBulk call used by
    		// codes 9 and 19.
    		delete = VnotesDbUtils.deleteBulkList(externalDb, uri.getLastPathSegment());
    		break;
    	case 109:
    		delete = VnotesDbUtils.deleteWhere(externalDb, uri.getLastPathSegment());
    		break;
    	default:
    		DebugLog.logError(28, "Unknown Uri For DELETE %s", 
    				new Object[]{uri.toString()});
    		return delete;
    	}

    	//call notification manager on the content resolver
    	getContext().getContentResolver().notifyChange(uri, null);

    	return delete;
    }

    @Override
    public String getType(Uri uri) {
    	// An empty string is returned for unmatched URIs and for matched codes that have no type
    	// here, such as 6, 8 or 11.
    	String type = "";
    	switch(uriMatcher.match(uri)) {
    	case 1:
    	case 2:
    		// Internal and external vnotes URIs report the same type, and so do the two mime URIs.
    		type = "vnd.lanrerex.cursor.vnotes/vnd.lanrerex.vnotes";
    		break;
    	case 3:
    	case 5:
    		type = "vnd.android.cursor.vnotes_mime/vnd.lanrerex.vnotes";
    		break;
    	case 101:
    	case 102:
    		type = "vnd.lanrerex.cursor.vnotes/vnd.lanrerex.vnotes";
    		break;
    	case 103:
    	case 104:
    		type = "vnd.android.cursor.vnotes_mime/vnd.lanrerex.vnotes";
    		break;
    	default:
    		DebugLog.logError(28, "Uknown Uri %s", 
    				new Object[]{uri.toString()});
    		break;
    	}
    	return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues cv) {
    	// This failure URI is returned for unknown URIs and for failed internal inserts. Failed
    	// external inserts return PROVIDER_URI instead.
    	Uri responseUri = INSERT_FAILED_URI;
    	int recordId;
    	// The caller's ContentValues is wrapped in the Values holder that VnotesDbUtils takes.
    	Values values = new Values();
    	values.values = cv;
    	
    	switch(uriMatcher.match(uri)) {
    	case 1:
    		recordId = VnotesDbUtils.insertVnote(internalDb, values); 
    		// Any id of zero or less counts as a failure, and then no change notification is sent.
    		if (recordId <= 0)
    		{
    			DebugLog.logError(23,"VNOTES PROVIDER - Insert Vnotes Failed!", new Object[0]);
    		}
    		else
    		{
    			// The new row's URI is returned and notified. A record id of 7 gives VNOTES_URI
    			// with "/7" appended.
    			responseUri = ContentUris.withAppendedId(VNOTES_URI, recordId);    			    			
    			getContext().getContentResolver().notifyChange(responseUri, null);
    		}
    		break;
    	case 3:
    		recordId = VnotesDbUtils.insertMime(internalDb, values);
    		if (recordId <= 0)
    		{
    			DebugLog.logError(23,"VNOTES PROVIDER - Insert Vnotes Mimes Failed!", new Object[0]);
    		}
    		else
    		{
    			responseUri = ContentUris.withAppendedId(VNOTES_MIME_URI, recordId);    			
    			getContext().getContentResolver().notifyChange(responseUri, null);
    		}
    		break;
    	case 4:
    		recordId = VnotesDbUtils.insertMimeRecord(internalDb, values);
    		if (recordId <= 0)
    		{
    			DebugLog.logError(23,"VNOTES PROVIDER - Insert Vnotes Mimes Inbox Failed!", new Object[0]);
    		}
    		else
    		{
    			// The inbox mime insert answers with the same base URI as a plain mime insert.
    			responseUri = ContentUris.withAppendedId(VNOTES_MIME_URI, recordId);    			
    			getContext().getContentResolver().notifyChange(responseUri, null);
    		}
    		break;
    	case 101:
    		recordId = VnotesDbUtils.insertVnote(externalDb, values); 
    		if (recordId <= 0)
    		{
    			DebugLog.logError(23,"VNOTES PROVIDER - (External) Insert Vnotes Failed!", new Object[0]);
    			responseUri = PROVIDER_URI;    			
    		}
    		else
    		{
    			responseUri = ContentUris.withAppendedId(VNOTES_EXTERNAL_URI, recordId);    			    			
    			getContext().getContentResolver().notifyChange(responseUri, null);
    		}
    		break;
    	case 103:
    		recordId = VnotesDbUtils.insertMime(externalDb, values);
    		if (recordId <= 0)
    		{
    			DebugLog.logError(23,"VNOTES PROVIDER - (External) Insert Vnotes Mimes Failed!", new Object[0]);
    			responseUri = PROVIDER_URI;    			
    		}
    		else
    		{
    			responseUri = ContentUris.withAppendedId(VNOTES_MIME_EXTERNAL_URI, recordId);    			
    			getContext().getContentResolver().notifyChange(responseUri, null);
    		}
    		break;
    	default:
    		DebugLog.logError(28, "Uknown Uri For INSERT %s", 
    				new Object[]{uri.toString()});
    		break;
    	}
    	return responseUri;
    }

    @Override
    public boolean onCreate() {
    	boolean noErr = false;
    	try {
        	// The database context is set before either openDb call.
        	Database.setContext(getContext());
        	
        	// A database is opened only if no handle exists yet.
        	if (internalDb == null) {
        		internalDb = VnotesDbUtils.openDb(0);       	
        	}
        	// When the internal database fails to open, the external one is not tried.
        	if (internalDb == null )
        	{
        		DebugLog.logInfo(6, "CM_VnotesContentProvider::onCreate DB Create failed"); 
        		noErr = false;
        	}
        	else{
        		
        		if (externalDb == null) {
        			externalDb = VnotesDbUtils.openDb(1);       	
        		}
        		if (externalDb == null )
        		{
        			DebugLog.logInfo(6, "CM_VnotesContentProvider::onCreate DB External Create failed"); 
        			noErr = false;
        			
        		}
        		else {

        		    DebugLog.logInfo(6, "VNOTES Provider DB Open...");
        		    noErr = true;
        		}
        	}
    	}
    	catch (Exception ex) {
    		// Any exception during setup is logged and leaves the result false.
    		DebugLog.logError(6, ex.toString(), new Object[0]);
    	}
    	
    	// This is true only when both databases opened.
    	return noErr;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, 
    		String[] selectArgs, String sortOrder) {
    	String table = "";
    	QueryCursor queryCursor;
    	Cursor cursor = null;
    	// Each external case sets this flag and then falls through into its internal case, which
    	// chooses the same table and selection.
    	boolean isExternal = false;
    	switch(uriMatcher.match(uri)) {
    	case 101:
    		isExternal = true;
    	case 1:    		
    		table = "vnotes";
    		break;
    	case 102:
    		isExternal = true;
    	case 2:    		
    		// Path segment 1 becomes an "_id=" condition ANDed with the caller's selection in
    		// parentheses.
    		selection = String.format("_id=%s%s", uri.getPathSegments().get(1), (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""));
    		table = "vnotes";
    		break;
    	case 103:
    		isExternal = true;
    	case 3:
    		table = "vnotes_mime";
    		// The caller's sort order is replaced, so mime rows always come back in file_order.
    		sortOrder = "file_order";
    		break;
    	case 104:
    		isExternal = true;
    	case 5:
    		selection = String.format("record_id=%s%s", uri.getPathSegments().get(1), (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""));
    		table = "vnotes_mime";
    		sortOrder = "file_order";
    		break;
    	case 105:
    		isExternal = true;
    	case 6:
    		table = "changes";
    		break;
    	case 106:
    		isExternal = true;
    	case 7:
    		selection = String.format("_id=%s%s", uri.getPathSegments().get(1), (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""));
    		table = "changes";
    		break;
    	case 107:
    		isExternal = true;
    	case 8:
    		// file_order is appended as a secondary sort. The two tables are listed with a comma,
    		// so any join condition has to come from the selection.
    		sortOrder += ",file_order";
    		table = "vnotes,vnotes_mime";
    		break;
    	case 11:
    		// Suggestion cursors return here, before the notification URI is set.
    		return buildSuggestCursor(selectArgs);
    	// The range-by-id code is answered as a plain internal vnotes query with the caller's own
    	// selection.
    	case 17:
    		table = "vnotes";
    		break;
    	default:
    		DebugLog.logError(28, "Uknown Uri For QUERY %s", 
    				new Object[]{uri.toString()});
    		return null;
    	}
		//call the query on the db with the uri extension
    	if(isExternal) 
    		queryCursor = VnotesDbUtils.queryDb(externalDb, table, projection, selection, selectArgs, sortOrder);
    	else
    		queryCursor = VnotesDbUtils.queryDb(internalDb, table, projection, selection, selectArgs, sortOrder);

	  
    	//check cursor isn't null
    	if(queryCursor != null) {
    		cursor = queryCursor.cursor;
    		// Registering the request URI lets the notifyChange calls in insert, update and delete
    		// refresh this cursor.
    		cursor.setNotificationUri(getContext().getContentResolver(), uri);
    	} else {
    		// When the helper returns no QueryCursor, this logs the table and returns null.
    		DebugLog.logError(28, "null cursor: "+ table, new Object[0]);
    	}

    	//return the cursor
    	return cursor;
    }

	@Override
	public int update(Uri uri, ContentValues cv, String where, String[] whereArgs) {
        int update = 0;
    	Values values = new Values();
    	values.values = cv;
    	
    	switch(uriMatcher.match(uri)) {
    	case 1:
    		update = VnotesDbUtils.updateWhere(internalDb, false, "vnotes", 0, values, where, whereArgs);
    		break;
    	case 2:
    		String vnoteId = uri.getPathSegments().get(1);
    		where = String.format("_id=%s%s", vnoteId, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		// The vnote id goes both into the where clause and, parsed, as the id argument.
    		update = VnotesDbUtils.updateWhere(internalDb, true, "vnotes", Integer.parseInt(vnoteId), values, where, whereArgs);
    		break;
    	case 3:
    		update = VnotesDbUtils.updateWhere(internalDb, false, "vnotes_mime", 0, values, where, whereArgs);
    		break;
    	case 5:
    		String vnotesMimeId = uri.getPathSegments().get(1);
    		where = String.format("record_id=%s%s", vnotesMimeId, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		update = VnotesDbUtils.updateWhere(internalDb, false, "vnotes_mime", Integer.parseInt(vnotesMimeId), values, where, whereArgs);
    		break;
    	case 12:
    		// This is the only mime update that passes true as the second argument.
    		update = VnotesDbUtils.updateWhere(internalDb, true, "vnotes_mime", 0, values, where, whereArgs);
    		break;
    	case 14:
    		// Only the where string is passed, so the values and whereArgs are not used for this
    		// code.
    		update = VnotesDbUtils.moveListToFolder(internalDb, where);
    		break;
    	case 18:
    		// The values alone drive this bulk update. No where clause or arguments are passed.
    		update = VnotesDbUtils.updateRows(internalDb, "vnotes", values);
    		break;
    	case 101:
    		update = VnotesDbUtils.updateWhere(externalDb, false, "vnotes", 0, values, where, whereArgs);
    		break;
    	case 102:
    		String vnoteId2 = uri.getPathSegments().get(1);
    		where = String.format("_id=%s%s", vnoteId2, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		update = VnotesDbUtils.updateWhere(externalDb, false, "vnotes", Integer.parseInt(vnoteId2), values, where, whereArgs);
    		break;
    	case 103:
    		update = VnotesDbUtils.updateWhere(externalDb, false, "vnotes_mime", 0, values, where, whereArgs);
    		break;
    	case 104:
    		String vnotesMimeId2 = uri.getPathSegments().get(1);
    		where = String.format("record_id=%s%s", vnotesMimeId2, (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""));
    		update = VnotesDbUtils.updateWhere(externalDb, false, "vnotes_mime", Integer.parseInt(vnotesMimeId2), values, where, whereArgs);
    		break;
    	case 201:
    		// Code 201 runs the same update as code 103 on the external mime table.
    		update = VnotesDbUtils.updateWhere(externalDb, false, "vnotes_mime", 0, values, where, whereArgs);
    		break;
    	case 202:
    		// getAsLong returns a boxed Long, so leaving out "mounted" makes this unboxing throw
    		// NullPointerException.
    		long mount = cv.getAsLong("mounted");
    		
    		// Only a real state change acts: 0 closes an open external database, and 1 reopens a
    		// closed one. For example, mounted=1 while the database is already open does nothing.
    		if(mount == 0 && externalDb != null) {
    			
    			VnotesDbUtils.closeDb(1);
    			externalDb = null;
    		} else if(mount == 1 && externalDb == null) {    			
    			// If the reopen fails, externalDb stays null and external operations keep
    			// receiving null.
    			externalDb = VnotesDbUtils.openDb(1);
    		}
    		break;
    	default:
    		DebugLog.logError(28, "Uknown Uri For UPDATE %s", 
    				new Object[]{uri.toString()});
    		return update;
    	}

    	// Every matched code, including the mount change that reports 0 rows, notifies observers
    	// of the request URI.
    	getContext().getContentResolver().notifyChange(uri, null);
    	
    	return update;
    }
    
}
