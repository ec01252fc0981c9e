package com.lanrerex.vnotes;

import com.lanrerex.integration.database.QueryCursor;
import com.lanrerex.integration.diagnostics.DebugLog;
import java.util.BitSet;

/**
 * Keeps track of the Vnote Ids used by file names of the form "VN-XXXX.XXX"
 * and allocates free ones.
 */
public final class VnoteIdRegistry
{
    /** Used Vnote Ids. */
    private static BitSet usedIds = new BitSet();

    /** Vnotes service used to reach the database. */
    private VnotesService store = VnotesService.getInstance();

    /**
     * Marks an Id as taken so allocateId skips it; setting an Id already set has no effect.
     */
    static void markUsed(int vnoteId)
    {
        usedIds.set(vnoteId);
    }

    /**
     * Frees the Id in a "VN-XXXX.XXX" name. Returns false, leaving the set untouched, when the
     * name does not parse or the Id is above 0xFFFF.
     */
    static boolean releaseByName(String name)
    {
        boolean res = true;
        int id = parseVnoteId(name);
        // parseVnoteId returns -1 on any bad name, so the lower bound also catches parse failures.
        if (id < 0x0000 || id > 0xFFFF)
        {
            res = false;
        }
        else
        {
            usedIds.clear(id);
        }
        return res;
    }

    /** Returns the lowest free Id (starting at 1) and marks it used, or -1 if none is left. */
    public static int allocateId()
    {
        int newId = -1;

        // Searching from 1 means Id 0 is never handed out, even when bit 0 is clear.
        int nextVnoteId = usedIds.nextClearBit(1);
        // Ids must fit in four hex digits; once 1..0xFFFF are all taken the caller gets -1.
        if (nextVnoteId > 0xFFFF)
        {
            //do not use an Id that is larger than 0xFFFF
            DebugLog.assertCondition(nextVnoteId < 0xFFFF);
        }
        else
        {
            // Marked before returning so a second call cannot hand out the same Id.
            usedIds.set(nextVnoteId);
            newId = nextVnoteId;
        }
        
        return newId;
    }

    /** Returns the hex Id of a "VN-XXXX.XXX" file name, or -1. */
    private static int parseVnoteId(String filename)
    {
        // Example: "VN-00A1.amr" yields hex "00A1", which is 161. Anything not starting with "VN-"
        // yields -1 and logs nothing.
        int vnoteId = -1;
        
        // pull the name apart to get the vnote id
        int dotPtr = filename.indexOf('-');
        // The first '.' ends the Id, so the Id digits must not contain a dot.
        int lastDotPtr = filename.indexOf('.');
        
        //Name format is VN-XXXX.XXX
        if (filename.startsWith("VN-") == false)
        {
            //Invalid filename
        }
        else
        if (dotPtr < 0 || lastDotPtr < 0)
        {
            //Invalid filename - not VN-XXXX.XXX
            DebugLog.assertCondition(dotPtr > 0 && lastDotPtr > 0);
            // Bad names are logged but still return -1, so callers need not catch anything.
            DebugLog.logError(28, "File name format is not VN-XXXX.XXX " + filename);
        }
        else
        {
            //Format is VN-XXXX.XXX
            String str = filename.substring(dotPtr += 1, lastDotPtr);
            try
            {
                // Parsed as hex, not decimal: "0010" is 16.
                vnoteId = Integer.parseInt(str, 16);
                //Value should be in the range 0x0000 to 0xFFFF
            }
            catch (NumberFormatException ee)
            {
                DebugLog.assertCondition(true);
                DebugLog.logError(28, "File name format is not Hex numeric " + filename);
            }
        }
        
        return vnoteId;
    }

    /**
     * Frees an Id without parsing a name; returns false for Ids above 0xFFFF.
     */
    static boolean releaseId(int vnoteId)
    {
        boolean freed = false;
        if (vnoteId > 0xFFFF)
        {
            freed = false;
        }
        else
        {
            usedIds.clear(vnoteId);
            freed = true;
        }
        return freed;
    }

    /** Reloads all VNote Ids. */
    final boolean reload()
    {
        // Returns false only when there is no content resolver; an empty or missing query result
        // still counts as success.
        boolean success = true;
        
        // clear the in-memory set of used Ids
        usedIds.clear();
        // The set is already cleared here, so a failed reload leaves every Id free.
        if (store.contentResolver == null)
        {
            success = false;
            if (store.contentResolver == null)
            {
                success = false;
            }
            DebugLog.assertCondition(success);
        }
        else
        {
            final String[] vnoteFileNameColumn = {
                    "filename_only"
            };
            // Ordering by file name keeps the scan deterministic; marking does not depend on it.
            final String vnoteOrderByFileName = "filename_only ASC";
    
            QueryCursor cursor = VnotesDbUtils.queryDb(store.contentResolver,
                "vnotes_mime", vnoteFileNameColumn,
                null, vnoteOrderByFileName);
            if (cursor != null)
            {
                if (0 == cursor.getCount())
                {
                    cursor.close();
                }
                else
                {
                    // move to first record
                    cursor.moveToFirst();
                    int records = cursor.getCount();
                    // mark every Id found in the db as used
                    for (int recNdx = 1; recNdx <= records; recNdx++)
                    {
                        // The name is read before the cursor advances, so every row from the first
                        // to the last is visited once.
                        int vnoteId = parseVnoteId(cursor.getString(0));

                        // move to next record
                        cursor.moveToNext();
                        
                        // Id 0 and names that fail to parse are not recorded as used.
                        if (vnoteId > 0 && vnoteId <= 0xFFFF)
                        {
                            usedIds.set(vnoteId);
                        }
                    }

                    // The cursor is closed on both the empty and the filled path.
                    cursor.close();
                }
            }
        }
        return success;
    }
}
