/*
 * Tracks which numeric ids 1 to 256 are taken by files named "DM-" plus the uppercase hex id,
 * using two 256-bit bitmaps of eight 32-bit words. scanFiles rebuilds the in-use bitmap from the
 * file listing and deletes DM files whose names are not canonical. Callers then reserve ids with
 * allocate or findFreeId, free them with release, and claim them with markOwned. Because scanFiles
 * also clears the owned bitmap, ids must be marked owned after a scan and before deleteOrphans, or
 * their files are deleted as orphans.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.core.NumberCodec;
import com.lanrerex.integration.StringListHolder;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.h.ObjectHolder;
import com.lanrerex.integration.logging.Logger;

public final class DmFileIds {
    /**
     * Length of the "DM-" prefix; parseFileId reads the id digits that follow it.
     */
    protected static final int nameLength;
    protected static final int bitmapWords;
    /**
     * Bit id-1 is set for each id that has a file on disk or has been handed out; for example id
     * 35 is idx 34, word 1, mask 1 << 2.
     */
    protected static int[] inUse;
    /**
     * Ids claimed by markOwned; deleteOrphans treats in-use ids that are missing here as orphans.
     */
    protected static int[] owned;
    /**
     * Set by release and cleared by scanFiles; not read in this class.
     */
    public static boolean dirty;

    /**
     * Reserves the lowest free id and stores its file name in the holder; with all 256 ids taken
     * it returns 0 and the name is the empty string.
     */
    public static short allocate(ObjectHolder nameHolder) {
        short freeId = findFreeId();
        nameHolder.value = toFileName(freeId);
        return freeId;
    }

    public static void scanFiles() {
        // Both bitmaps start empty, so ownership marks made before the scan are dropped.
        dirty = false;

        for(int idx = 0; idx < bitmapWords; ++idx) {
            inUse[idx] = 0;
            owned[idx] = 0;
        }

        FileOps.getInstance();
        StringListHolder fileList = FileOps.listFiles();

        while(true) {
            FileOps.getInstance();
            String fileName = FileOps.nextEntry(fileList);
            if(fileName == null) {
                FileOps.getInstance();
                FileOps.clearList(fileList);
                return;
            }

            if(isDmName(fileName)) {
                Logger.logInfo(26, "File name =" + fileName);
                short fileId = parseFileId(fileName);
                if(fileId == 0) {
                    Logger.logWarning(26, "FileId is " + fileId);
                }

                // A name that does not map back to the canonical form of its parsed id is deleted,
                // including ids parsed as 0, where toFileName gives the empty string; the
                // comparison ignores case, so a lowercase spelling of a canonical name is kept.
                if(toFileName(fileId).compareToIgnoreCase(fileName) != 0) {
                    Logger.logError(26, "CM+DMF del anomaly %s", new Object[]{
                            fileName
                    });
                    FileOps.getInstance();
                    if(FileOps.delete(fileName) != 0) {
                        Logger.assertTrue(false);
                    }
                } else {
                    Logger.assertTrue(fileId != 0 && fileId <= 256);
                    int idx = fileId - 1;
                    int wordIdx = idx / 32;
                    long mask = 1L << idx % 32;
                    // Each id should appear in the listing once; a second file for the same id
                    // trips this assertion.
                    Logger.assertTrue((inUse[wordIdx] & mask) == 0L);
                    inUse[wordIdx] = (int)((long)inUse[wordIdx] | mask);
                }
            }
        }
    }

    /**
     * Names without the prefix are ignored; otherwise the id's bit must be set, it is cleared, and
     * dirty records the change.
     */
    public static void release(String name) {
        if(isDmName(name)) {
            short id = parseFileId(name);
            Logger.assertTrue(id != 0 && id <= 256);
            int idx = id - 1;
            int wordIdx = idx / 32;
            long mask = 1L << idx % 32;
            Logger.assertTrue((inUse[wordIdx] & mask) > 0L);
            inUse[wordIdx] = (int)((long)inUse[wordIdx] & ~mask);
            dirty = true;
        }
    }

    /**
     * Returns true only for an id in 1 to 256 whose in-use bit is set; every other case is logged
     * and returns false.
     */
    public static boolean isAllocated(short id) {
        boolean found = false;
        if(id != 0 && id <= 256) {
            int idx = id - 1;
            int wordIdx = idx / 32;
            long mask = 1L << idx % 32;
            if((inUse[wordIdx] & mask) == 0L) {
                Logger.logError(26, "CM+DMF %s%d not found", new Object[]{
                        "DM-",
                        Short.valueOf(id)
                });
            } else {
                found = true;
            }
        } else {
            Logger.logError(26, "CM+DMF il file id %d", new Object[]{
                    Short.valueOf(id)
            });
        }

        return found;
    }

    private static short parseFileId(String name) {
        String hexStr = name.substring(nameLength);
        Logger.logInfo(26, "Hex part of DM file name is: %s", hexStr);
        // The long result is narrowed to int before the range check, and anything outside 1 to 256
        // becomes 0, which callers treat as invalid.
        int id = (int)NumberCodec.parseLong(hexStr, true);

        return (id == 0 || id > 256)? (short)0: (short)id;
    }

    public static void deleteOrphans() {
        for(int wordIdx = 0; wordIdx < bitmapWords; ++wordIdx) {
            if(inUse[wordIdx] != owned[wordIdx]) {
                // Orphans are in-use bits with no owned bit; the 32-bit mask drops the sign
                // extension of negative words. Example: inUse 0b1011 and owned 0b0001 give orphans
                // 0b1010, which are ids 2 and 4 in word 0.
                long orphanBits = (long)inUse[wordIdx] & ~((long)owned[wordIdx]) & 4294967295L;
                // Requires every owned bit to be in use as well, so a differing word always
                // contains orphans.
                Logger.assertTrue(orphanBits != 0L);
                // The word is reset to owned before deleting, and each failed delete sets its bit
                // back.
                inUse[wordIdx] = owned[wordIdx];
                int bitIdx = 0;

                while(bitIdx < 32) {
                    if((orphanBits & 1L) != 0L) {
                        String name = toFileName((short)(wordIdx * 32 + bitIdx + 1));
                        Logger.logError(26, "CM+DMF del orphan %s", new Object[]{name});
                        FileOps.getInstance();
                        if(FileOps.delete(name) != 0) {
                            Logger.assertTrue(false);
                            // Keep the id reserved while its file still exists.
                            inUse[wordIdx] = (int)((long)inUse[wordIdx] | (1L << bitIdx));
                        }
                    }

                    ++bitIdx;
                    // Shifting keeps the current candidate in bit 0 while bitIdx tracks its
                    // position.
                    orphanBits >>= 1;
                }
            }
        }

    }

    /**
     * Returns true, and logs, when the id is already owned; returns false otherwise.
     */
    public static boolean isOwned(short id) {
        boolean result = true;
        Logger.assertTrue(id != 0 && id <= 256);
        int idx = id - 1;
        int wordIdx = idx / 32;
        long mask = 1L << idx % 32;
        if((owned[wordIdx] & mask) > 0L) {
            Logger.logError(26, "CM+DMF %s%d owned", new Object[]{
                    "DM-",
                    Short.valueOf(id)
            });
        } else {
            result = false;
        }

        return result;
    }

    public static short findFreeId() {
        short freeId = 0;

        int wordIdx;
        // Skips full words, where all 32 bits are set and the int reads -1.
        for(wordIdx = 0; wordIdx < bitmapWords && inUse[wordIdx] == -1; ++wordIdx) {
            ;
        }

        // With all eight words full, the result stays 0.
        if(wordIdx != bitmapWords) {
            long word = (long)inUse[wordIdx] & 4294967295L;

            int bitIdx;
            // Counts trailing set bits to find the lowest clear one; for a word 0b0111 bitIdx ends
            // at 3, giving id wordIdx*32 + 4.
            for(bitIdx = 0; (word & 1L) > 0L; word >>= 1) {
                ++bitIdx;
            }

            freeId = (short)((bitIdx < 32? 1: 0) != 0? wordIdx * 32 + bitIdx + 1: 0);
            Logger.assertTrue(freeId != 0);
            // The id is reserved at once, so consecutive calls return different ids.
            inUse[wordIdx] = (int)((long)inUse[wordIdx] | (1L << bitIdx));
        }

        return freeId;
    }

    /**
     * Marks an id as owned without touching inUse; marking the same id twice trips the assertion.
     */
    public static void markOwned(short id) {
        Logger.assertTrue(id != 0 && id <= 256);
        int idx = id - 1;
        int wordIdx = idx / 32;
        long mask = 1L << idx % 32;
        Logger.assertTrue((owned[wordIdx] & mask) == 0L);
        owned[wordIdx] = (int)((long)owned[wordIdx] | mask);
    }

    private static boolean isDmName(String name) {
        Logger.assertTrue(name != null);
        // The prefix test is case-sensitive, unlike the canonical-name comparison in scanFiles.
        return name.length() >= nameLength && name.substring(0, nameLength).compareTo("DM-".substring(0, nameLength)) == 0;
    }

    /**
     * Id 0 maps to the empty string; id 26 maps to "DM-1A".
     */
    public static String toFileName(short id) {
        Logger.assertTrue(id <= 256);
        return id == 0? "": "DM-" + Integer.toHexString(id).toUpperCase();
    }

    static {
        nameLength = 3;
        bitmapWords = 8;
        inUse = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        owned = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        dirty = false;
    }
}
