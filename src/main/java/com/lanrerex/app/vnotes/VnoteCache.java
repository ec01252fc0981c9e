/*
 * Caches PlaybackRequest objects for one directory (dirId) of the notes content provider. ids
 * keeps note ids in the row order of a list cursor, and entries maps each id to a CacheEntry whose
 * soft reference lets the garbage collector drop loaded notes. Lookups by position or id reuse a
 * cached note while its reference holds; otherwise they read the cursor row through
 * VnoteUtils.readInboxRow, fill a PlaybackRequest with fillVnoteInfo, and query MIME rows in
 * loadVnoteInfo when the row is incomplete. Every method synchronizes on one static lock shared by
 * all instances.
 */
package com.lanrerex.app.vnotes;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.integration.app.VnotesUris;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.StringUtil;

import java.lang.ref.SoftReference;
import java.util.Hashtable;
import java.util.Vector;

// Referenced classes of package com.lanrerex.app.vnotes:
//            CacheEntry, VnoteUtils, PlaybackRequest, VnoteManager

public final class VnoteCache
    implements VnotesUris, ActivityStateListener
{

	/**
	 * ids starts null so size() reports -1 until loadIds or addVnote runs; dirId selects the
	 * directory every query filters on.
	 */
	public VnoteCache(int dir)
	{
	    entries = new Hashtable();
	    ids = null;
	    dirId = dir;
	}

	/**
	 * Queries all MIME rows of one note and copies their columns into vnote; directory 5 uses the
	 * external URI. It is reentered from fillVnoteInfo under the same lock, which Java monitors
	 * allow. When the query returns null, every setter receives null arrays.
	 */
	public static void loadVnoteInfo(Context context, int vnoteId, int directory, PlaybackRequest vnote)
	{
	    String recipients[];
	    int codes[];
	    int types[];
	    long timestamps[];
	    String names[];
	    Cursor cursor;
	    Object obj;
	    int size;
	    Uri uri;
		
	    obj = lock;
		synchronized(obj)
		{
			if(directory == 5) {
				uri = VnotesUris.VNOTES_MIME_EXTERNAL_URI.withAppendedPath(
						VnotesUris.VNOTES_MIME_EXTERNAL_URI, Integer.toString(vnoteId));
	        } else {
	        	uri = VnotesUris.VNOTES_MIME_URI.withAppendedPath(
	        			VnotesUris.VNOTES_MIME_URI, Integer.toString(vnoteId));
	        }
		
			Logger.logDebug(6, "updateVnoteCache VN_EVENT_VNOTEADDED query executed");
			cursor = context.getContentResolver().query(uri, VnoteUtils.recordFieldNames, null, null, null);
			Logger.logDebug(6, "updateVnoteCache VN_EVENT_VNOTEADDED query finished");
			names = null;
			timestamps = null;
			recipients = null;
			types = null;
			codes = null;
		
			if(cursor != null) {
				// Arrays are sized from the row count, so the loop index cannot pass their end.
				size = cursor.getCount();
				types = new int[size];
				recipients = new String[size];
				timestamps = new long[size];
				codes = new int[size];
				int flags[] = new int[size];
				names = new String[size];
		
				if(cursor.moveToFirst()) {
					int idx = 0;
					do {
						// Column numbers follow the order of VnoteUtils.recordFieldNames, the
						// projection passed to the query.
						recipients[idx] = cursor.getString(3);
						types[idx] = cursor.getInt(2);
						timestamps[idx] = cursor.getInt(0);
						codes[idx] = cursor.getInt(5);
						flags[idx] = cursor.getInt(6);
						names[idx] = cursor.getString(7);
						idx++;
					}
					while (cursor.moveToNext());
				}
			}
		
			if(cursor != null)
				cursor.close();
			// Duration comes from the column-0 values through VnoteManager.firstNonZero, replacing
			// any duration fillVnoteInfo set earlier.
			vnote.setDuration(VnoteManager.firstNonZero(timestamps));
			vnote.setNumberTypes(types);
			vnote.setPhoneNumbers(recipients);
			vnote.setNumberCodes(codes);
			vnote.setDisplayNames(names);
	    }
	}

	/**
	 * Copies one snapshot row into vnote and reports whether it is complete; the file name becomes
	 * the single phone-numbers entry and the file type the single number type. Example: timestamps
	 * {0}, transcript "hi", file name "a" gives needUpdate true, a loadVnoteInfo call here and
	 * false; timestamps {1200} with file name "a" gives true; an empty file name always gives
	 * false.
	 */
	public static boolean fillVnoteInfo(Context context, VnoteSnapshot cursor, PlaybackRequest vnote)
	{
	    String transcript;
	    String number;
	    String date[];
	    long timestamp[];
	    boolean needUpdate;
	    boolean retval;
	    boolean reloadTranscript;
	    Object obj;
		
	    obj = lock;
	    synchronized(obj) {
	        vnote.setMessageId(cursor.getRecordId());
	        vnote.setPhoneNumber(cursor.getSenderMdn());
	        vnote.setEmailAddress(cursor.getSenderEmail());
	        vnote.setContactName(cursor.getSenderName());
	        vnote.setMailboxType((int)cursor.getDirId());
	        vnote.setFlags((int)cursor.getFlags());
	        timestamp = cursor.getTimestamps();
	        vnote.setTimestamps(timestamp);
	        vnote.setRecipientNumber(cursor.getRecipientMdns());
	        vnote.setRecipientName(cursor.getRecipientEmails());
	        vnote.setForwardedText(cursor.getPreviousSender());
	        transcript = cursor.getTxtSummary();
	        if(transcript != null)
	            vnote.setTranscript(transcript);
	        number = cursor.getFilename();
	
	        date = new String[1];
	        int numberType[] = new int[1];
	        int numberCode[] = new int[1];
	        String displayName[] = new String[1];
	        int flags[] = new int[1];
	        long duration = cursor.getDuration();
	        int mailboxType = (int)cursor.getFileType();
	        int numberCodes = cursor.getFileOrder();
	        vnote.setDuration(duration);
	        numberType[0] = mailboxType;
	        date[0] = number;
	        numberCode[0] = numberCodes;
	        displayName[0] = cursor.getMimeGuid();
	        flags[0] = cursor.getTranscribeRate();
	        vnote.setNumberTypes(numberType);
	        vnote.setPhoneNumbers(date);
	        vnote.setPlayback(cursor.getParsedVnote());
	        retval = true;
	        needUpdate = false;
	        // An update is needed only when the timestamps array exists, its first value is 0 and
	        // the transcript is not blank.
	        if((timestamp == null || (timestamp[0] != 0L)) ? false : true )
	            needUpdate = StringUtil.isBlank(transcript) ^ true;
	        if(!TextUtils.isEmpty(number) && !needUpdate) {
	            retval = true;
	        } else {
	            retval = false;
	            if(needUpdate)
	                loadVnoteInfo(context, cursor.getRecordId(), (int)cursor.getDirId(), vnote);
	        }
	    }
	    return retval;
	}

	/**
	 * Linear scan; returns the first position holding id, or -1 when ids is null or lacks it.
	 */
	private int findIndex(int id)
	{
		int idx = -1;
		synchronized(lock)
		{
			if(ids != null)
			{
				int i = 0;
				do
				{
					int j = ids.size();
					if(i >= j)
						break;
					int previousId = ((Integer)ids.elementAt(i)).intValue();
					if(previousId == id)
					{
						idx = i;
                        break;
					}
					i++;
				} while(true);
			}
		}
        return idx;
    }

	/**
	 * -1 marks ids not loaded or reset by loadIds(null), distinct from 0 for a loaded but empty
	 * list.
	 */
	public final int size()
	{
		int sz = -1;
		synchronized(lock)
		{
			if(ids == null)
				sz = -1;
			else
				sz = ids.size();
		}
		return sz;
	}

	/**
	 * Returns 0 when ids is null or idx is past the end; idx must not be negative, since only the
	 * upper bound is checked.
	 */
	public final int idAt(int idx)
	{
		int id = 0;
		synchronized(lock)
		{
			if(ids != null && idx < ids.size())
				id = ((Integer)ids.elementAt(idx)).intValue();
		}
		return id;
	}

	/**
	 * Rows of this directory with _id from dirPtr to min inclusive, ordered by _id; directory 6
	 * excludes only is_deleted 2, others keep only 0. Example: dirId 3, dirPtr 10, min 20 gives
	 * dir_id=3 AND _id>=10 AND _id<=20 AND is_deleted=0. The caller closes the cursor.
	 */
	public final Cursor queryIdRange(Context context, int dirPtr, int min, String rows[])
	{
		Object obj;
		Cursor cursor;
		obj = lock;
		synchronized(obj)
		{
			ContentResolver cr = context.getContentResolver();
			Logger.logDebug(6, (new StringBuilder()).append("Vnote Query for ID: ").append(dirPtr).append(" to ").append(min).toString());
			if(dirId == 6) {
				cursor = cr.query(VnotesUris.VNOTES_QUERY_RANGE_BY_ID_URI, rows, (new StringBuilder()).append("dir_id=").append(dirId).append(" AND ").append("_id").append(">=").append(dirPtr).append(" AND ").append("_id").append("<=").append(min).append(" AND ").append("is_deleted").append("!=").append(2).toString(), null, "_id");
			} else {
				cursor = cr.query(VnotesUris.VNOTES_QUERY_RANGE_BY_ID_URI, rows, (new StringBuilder()).append("dir_id=").append(dirId).append(" AND ").append("_id").append(">=").append(dirPtr).append(" AND ").append("_id").append("<=").append(min).append(" AND ").append("is_deleted").append("=0").toString(), null, "_id");
			}
			Logger.logDebug(6, "Vnote Range Query ended");
		}
		return cursor;
	}

	/**
	 * Joined note and MIME rows for one _id, matched on _id=record_id; directory 5 uses the
	 * external join URI and directory 6 admits any is_deleted except 2. The caller closes the
	 * cursor.
	 */
	public final Cursor queryById(Context context, int dirPtr, String[] rows)
	{
		Cursor cursor = null;
		synchronized(lock)
		{
			ContentResolver cr = context.getContentResolver();
			Logger.logDebug(6, (new StringBuilder()).append("Vnote Query for ID: ").append(dirPtr).toString());
			if(dirId == 5)
                cursor = cr.query(VnotesUris.VNOTES_MIME_JOIN_EXTERNAL_URI, rows, (new StringBuilder()).append("dir_id=").append(dirId).append(" AND ").append("_id").append("=").append(dirPtr).append(" AND ").append("is_deleted=0").append(" AND ").append("_id").append("=").append("record_id").toString(), null, null);
			else
            if(dirId == 6) { 
                cursor = cr.query(VnotesUris.VNOTES_MIME_JOIN_URI, rows, (new StringBuilder()).append("dir_id=").append(dirId).append(" AND ").append("_id").append("=").append(dirPtr).append(" AND ").append("is_deleted").append("!=").append(2).append(" AND ").append("_id").append("=").append("record_id").toString(), null, null);
            } else {
                cursor = cr.query(VnotesUris.VNOTES_MIME_JOIN_URI, rows, (new StringBuilder()).append("dir_id=").append(dirId).append(" AND ").append("_id").append("=").append(dirPtr).append(" AND ").append("is_deleted=0").append(" AND ").append("_id").append("=").append("record_id").toString(), null, null);
			}
			Logger.logDebug(6, "Vnote Query ended");
		}
		return cursor;
	}

	public final PlaybackRequest getVnote(int id, Cursor c, Context context)
	{
		PlaybackRequest vnote;
		synchronized(lock)
		{
			Integer key = new Integer(id);
			CacheEntry ce1 = (CacheEntry)entries.get(key);
			// A present entry whose soft reference was cleared is reloaded like a missing one.
			PlaybackRequest cached = (ce1 != null && ce1.ref != null) ? (PlaybackRequest)ce1.ref.get() : null;
			if(cached != null)
			{
                vnote = cached;
			} else {
				// The entry is stored before loading, so if loading throws it stays with a null
				// reference and counts as a miss next time.
				CacheEntry ce = new CacheEntry(this, (byte)0);
				entries.put(key, ce);
				// c must list rows in the same order as ids, since the position comes from
				// findIndex; an id missing from ids yields position -1.
				c.moveToPosition(findIndex(id));
				VnoteSnapshot vnote_record = VnoteUtils.readInboxRow(c);
				vnote = new PlaybackRequest();
				boolean complete = fillVnoteInfo(context, vnote_record, vnote);
				if(!complete)
                    loadVnoteInfo(context, vnote_record.getRecordId(), dirId, vnote);
				ce.ref = new SoftReference(vnote);
			}
		}
		return vnote;
	}

	/**
	 * A new id goes to the front of ids, shifting every existing position by one, so
	 * position-based cursors must be requeried; a known id keeps its position and only its cached
	 * note is replaced.
	 */
	public final void addVnote(int id, PlaybackRequest v)
	{
		synchronized(lock)
		{
			if(ids == null)
                ids = new Vector();
			int i = findIndex(id);
			if(i < 0)
			{
                Integer key = new Integer(id);
				ids.add(0, key);
			}
			putCached(id, v);
		}
	}

	/**
	 * Rebuilds ids from column 0 of each row in cursor order without closing the cursor; entries
	 * is kept, so cached notes survive a reload.
	 */
	public final void loadIds(Cursor cursor)
	{
		synchronized(lock)
		{
			if(cursor == null)
			{
                ids = null;
            } else
            {
	        	ids = new Vector();
	        	if (cursor.moveToFirst())
	        	{
	        		do
	        		{
	        			int id = cursor.getInt(0);
	        			Integer IdentifierInt = new Integer(id);
	        			ids.addElement(IdentifierInt);
	        		} while(cursor.moveToNext());
	        	}
	        }
		}
	}

	/**
	 * Ensures the note at pos is cached and copies its fields into v when v is non-null. It
	 * returns false when pos is out of range, when the note was already cached, or when cur cannot
	 * reach pos. Example: ids of size 3 and pos 3 returns false without touching cur.
	 */
	public final boolean fillFromCursor(int pos, Cursor cur, PlaybackRequest v, Context context)
	{
		synchronized(lock)
		{
			if(ids == null || pos >= ids.size())
			{
				return false;
			}
			else
			{
				Integer id = (Integer)ids.elementAt(pos);
				CacheEntry cache_entry = (CacheEntry)entries.get(id);
				boolean needs_update = false;
				PlaybackRequest vns = null;
				if(cache_entry == null)
				{
					cache_entry = new CacheEntry(this, (byte)0);
					entries.put(id, cache_entry);
					needs_update = true;
				} else
				if(cache_entry.ref == null || cache_entry.ref.get() == null)
                    needs_update = true;
				else
                    vns = (PlaybackRequest)cache_entry.ref.get();
				if(needs_update)
				{
                    // Here the new entry keeps a null reference, so the next call retries the
                    // load.
                    if(!cur.moveToPosition(pos))
					{
						return false;
					} else
					{
						VnoteSnapshot cvn = VnoteUtils.readInboxRow(cur);
						vns = new PlaybackRequest();
						boolean complete = fillVnoteInfo(context, cvn, vns);
						if(!complete)
                            loadVnoteInfo(context, cvn.getRecordId(), dirId, vns);
						cache_entry.ref = new SoftReference(vns);
					}
				}
	        	// v may be null, as from ensureCached, to warm the cache without copying.
	        	if(v != null && vns != null)
				{
					v.setMessageId(vns.getMessageId());
					v.setPhoneNumber(vns.getPhoneNumber());
					v.setEmailAddress(vns.getEmailAddress());
					v.setContactName(vns.getContactName());
					v.setFlags(vns.getFlags());
					v.setTimestamps(vns.getTimestamps());
					v.setRecipientNumber(vns.getRecipientNumber());
					v.setRecipientName(vns.getRecipientName());
					v.setForwardedText(vns.getForwardedText());
					v.setTranscript(vns.getTranscript());
					v.setDuration(vns.getDuration());
					v.setNumberTypes(vns.getNumberTypes());
					v.setPhoneNumbers(vns.getPhoneNumbers());
					v.setMailboxType(vns.getMailboxType());
				}
				// true only when the entry had to be (re)loaded from the cursor
				return needs_update;
	        }
        }
    }

	/**
	 * Never loads; null when pos is out of range, no entry exists or its reference was cleared.
	 */
	public final PlaybackRequest getCached(int pos)
	{
	    PlaybackRequest vnote = null;
		synchronized(lock)
		{
			if(ids == null || pos >= ids.size())
			{
				return null;
			} else
			{
				Integer id = (Integer)ids.elementAt(pos);
				CacheEntry ce = (CacheEntry)entries.get(id);
				if(ce != null && ce.ref != null)
					vnote = (PlaybackRequest)ce.ref.get();
			}
		}
		return vnote;
	}

	/**
	 * Leaves ids empty but non-null, so size() returns 0 afterwards rather than -1.
	 */
	public final void clear()
	{
		synchronized(lock)
		{
			entries = new Hashtable();
			ids = new Vector();
		}
		return;
	}

	/**
	 * Creates the entry when missing; ids is untouched, so the note is reachable by position only
	 * if its id is already listed.
	 */
	public final void putCached(int id, PlaybackRequest vnote)
	{
		synchronized(lock)
		{
			Integer key = new Integer(id);
			CacheEntry ce = (CacheEntry)entries.get(key);
			if(ce == null)
			{
				ce = new CacheEntry(this, (byte)0);
				entries.put(key, ce);
			}
			ce.ref = new SoftReference(vnote);
		}
	}

	public final boolean ensureCached(int position, Cursor c, Context context)
	{
		boolean res;
		synchronized(lock)
		{
			res = fillFromCursor(position, c, null, context);
		}
		return res;
	}

	public final int indexOfId(int id)
	{
        Object obj = lock;
		synchronized(obj)
		{
			if (ids == null)
				return -1;
			for (int i = 0; i < ids.size(); i++)
			{
				if (((Integer)ids.elementAt(i)).intValue() == id)
				{
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Replaces the note only for an id that already has an entry; unknown ids are ignored, unlike
	 * putCached.
	 */
	public final void updateVnote(int id, PlaybackRequest vnote)
	{
		synchronized(lock)
		{
			Integer key = new Integer(id);
			CacheEntry entry = (CacheEntry)entries.get(key);
			if(entry != null)
                entry.ref = new SoftReference(vnote);
            return;
		}
	}

	public final PlaybackRequest peekVnote(int id)
	{
		PlaybackRequest vnote = null;
		synchronized(lock)
		{
			Integer key = new Integer(id);
			CacheEntry ce = (CacheEntry)entries.get(key);
			if(ce != null && ce.ref != null)
                vnote = (PlaybackRequest)ce.ref.get();
		}
		return vnote;
	}

	/**
	 * With ids loaded, an unknown id is only logged and its entry stays; with ids null, just the
	 * entry is removed.
	 */
	public final void removeVnote(int vnoteId)
	{
		synchronized(lock)
		{
			if(ids != null)
			{
				int index = findIndex(vnoteId);
				if(index == -1) {
					Logger.logWarning(6, (new StringBuilder()).append("removeid vnotecache dir ").append(dirId).append(" bad id ").append(vnoteId).toString());
					return;
			    } else {
					ids.remove(index);
			    }
			}
			Integer key = new Integer(vnoteId);
			entries.remove(key);
		}
	}


	/**
	 * Integer id to CacheEntry; entries can outlive their ids across loadIds and putCached.
	 */
	Hashtable entries;
	Vector ids;
	/**
	 * Static, so every instance and both static loaders share one monitor.
	 */
	private static Object lock = new Object();
	int dirId;

}
