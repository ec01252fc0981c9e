package com.lanrerex.dm;

import com.lanrerex.integration.StringArrayHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.runtime.IdFormatter;

/**
 * Tracks which "DM-<hex id>" file names are in use. The store is scanned
 * with scan(); thereafter free file IDs may be allocated by nextFreeId().
 */
public final class DmFileIdPool {

  //
  // this can handle up to 256 file names before running out
  //
  public static boolean dirty = false;
  /**
   * Eight 32-bit words give one bit per id 1..256; id n lives in word (n-1)/32, bit (n-1)%32, e.g.
   * id 33 is word 1, bit 0.
   */
  protected static int[] usedBits = {0,
      0,
      0,
      0,
      0,
      0,
      0,
      0};

  // file names that have an associated owner
  protected static int[] ownedBits = {0,
      0,
      0,
      0,
      0,
      0,
      0,
      0};


  /**
   * Names are "DM-" plus up to four hex digits; nameLength adds one for a terminator.
   */
  protected static final int prefixLength = "DM-".length();
  protected static final int nameLength = prefixLength + 4 + 1;

  /* Allocate the lowest unused name.  */
  public static short allocateName(ObjectRef secondary) {
    // reserve the name
    short nextId = nextFreeId();
    // The id is reserved in usedBits by nextFreeId; a zero id yields the empty name.
    secondary.value = toFileName(nextId);
    return nextId;
  }

  /* Rebuild the used-id map from the DM files in the store, deleting
   * files whose names are malformed.
   */
  public static void scan() {
    dirty = false;

    // reset all IDs to free
    for (int i = 0; i < 8; i++) {
      usedBits[i] = ownedBits[i] = 0;
    }

    FileOperations obj = FileOperations.getInstance();
    StringArrayHolder list = obj.listFiles();
    while (true) {
      obj = FileOperations.getInstance();
      String fileNameString = obj.nextName(list);
      if (fileNameString == null) {
        break;
      }
      if (isDmFileName(fileNameString)) {
        short nameIndex;

        /* log file name*/
        DebugLog.logInfo(26, "File name =" + fileNameString);

        /*  Get the number part and convert the hex number into binary. */
        nameIndex = parseFileId(fileNameString);
        // parseFileId returns 0 for a bad suffix or an id above 256; such names then fail the
        // round-trip check below and are deleted.
        if (nameIndex == 0) {
          DebugLog.logWarning(26, "FileId is " + nameIndex);
        }

        /* file name must be in DM-<hex> format */
        if (toFileName(nameIndex).compareToIgnoreCase(fileNameString) != 0) {
          // unrecognised name: delete it
          DebugLog.logError(26, "CM+DMF del anomaly %s", new Object[]{fileNameString});

          obj = FileOperations.getInstance();

          if (obj.deleteFile(fileNameString) != 0) {
            DebugLog.assertCondition(false);
          }
          continue;
        }

        DebugLog.assertCondition(nameIndex != 0 && nameIndex <= 256);
        int word = (nameIndex - 1) / 32;
        long bit = (long) (1L << (nameIndex - 1) % 32);
        DebugLog.assertCondition((usedBits[word] & bit) == 0);

        // allocate the associated id
        usedBits[word] |= bit;

      } else {
        // if the file doesn't fit the template, ignore it
      }
    }
    obj = FileOperations.getInstance();
    // The name list must be handed back once the scan ends.
    obj.resetNameList(list);
  }

  /* Free the id of the named file.  */
  public static void release(String name) {
    if (isDmFileName(name)) {
      short id = parseFileId(name);

      DebugLog.assertCondition(id != 0 && id <= 256);

      int word = (id - 1) / 32;
      long bit = (long) (1L << (id - 1) % 32);
      /* The id must be in use. */
      DebugLog.assertCondition((usedBits[word] & bit) > 0);
      usedBits[word] &= ~bit;
      dirty = true;
    } else {
      // if the file doesn't fit the template, ignore it
    }
  }

  /* Whether the id is currently in use */
  public static boolean isInUse(short id) {

    /* Check validity of the argument */
    if (id == 0 || id > 256) {
      DebugLog.logError(26, "CM+DMF il file id %d", new Object[]{Short.valueOf(id)});
      return false;
    }

    int word = (id - 1) / 32;
    long bit = (long) (1L << (id - 1) % 32);
    if ((usedBits[word] & bit) == 0) {
      DebugLog.logError(26, "CM+DMF %s%d not found", new Object[]{"DM-", Short.valueOf(id)});

      return false;
    }
    return true;
  }

  // Parse the ID from a file name of the form "DM-XXXX", where XXXX
  // corresponds to the hexadecimal file ID.
  private static short parseFileId(String name) {

    //
    // get the hex part
    //
    String hex = name.substring(prefixLength);
    DebugLog.logInfo(26, "Hex part of DM file name is: %s", hex);
    // convert the hex to an integer
    int convert = (int) IdFormatter.parseNumber(hex, true);
    // use 0 to mean an error
    if (convert == 0 || convert > 256) {
      return 0;
    }
    return (short) convert;
  }

  /* Deletes the files whose ids are in use but not owned, and resets the
   * used map to the owned map.
   */
  public static void reconcileOrphans() {
    for (int word = 0; word < 8; word++) {
      if (usedBits[word] != ownedBits[word]) {
        // Bits used but not owned; the mask keeps the value within 32 bits despite the long
        // promotion.
        long orphans = usedBits[word] & (ownedBits[word] ^ 0xffffffff) & 0xffffffffL;
        DebugLog.assertCondition(orphans != 0);
        // usedBits is set to ownedBits first, then a bit is restored for each orphan whose delete
        // fails, so only deleted orphans end up free.
        usedBits[word] = ownedBits[word];
        for (int i = 0; i < 32; i++) {
          if ((orphans & 1L) != 0) {
            //
            // delete the orphaned file
            //

            short orphan = (short) ((word * 32) + (i + 1));
            String fileName = toFileName(orphan);

            DebugLog.logError(26, "CM+DMF del orphan %s", new Object[]{fileName});

            int result = FileOperations.getInstance().deleteFile(fileName);
            if (result != 0) {
              DebugLog.assertCondition(false);

              // deletion failed: keep the id marked as used
              usedBits[word] |= (long) (1L << i);
            }
          }
          orphans >>= 1;
        }
      }
    }
  }

  /* Whether the id has an owner
   */
  public static boolean isOwned(short id) {
    DebugLog.assertCondition(id != 0 && id <= 256);
    int word = (id - 1) / 32;
    long bit = (long) (1L << (id - 1) % 32);

    boolean abort = (ownedBits[word] & (bit)) > 0;
    if (abort) {
      DebugLog.logError(26, "CM+DMF %s%d owned", new Object[]{"DM-", Short.valueOf(id)});

    }
    return abort;
  }

  /* Return and reserve the next free file numeric id, or zero if
   * no id is free.
   */
  public static short nextFreeId() {
    int word, i;
    long used;
    // Skip fully used words; comparing the int with 0xffffffff matches only when all 32 bits are
    // set.
    for (word = 0; word < 8 && usedBits[word] == 0xffffffff; word++) {
      ;
    }
    if (word == 8) {
      return 0; /* there are no free names.  */
    }
    used = usedBits[word] & 0xffffffffL;
    // Counts the low set bits to find the first clear one, e.g. used 0b0111 gives i = 3, id
    // word*32 + 4.
    for (i = 0; (used & 0x1L) > 0; i++) {
      used >>= 1;
    }
    DebugLog.assertCondition(i < 32);
    usedBits[word] |= (long) (1L << i);
    return (short) ((word * 32) + (i + 1));
  }

  /* Marks the id owned
   */
  public static void markOwned(short id) {
    DebugLog.assertCondition(id != 0 && id <= 256);
    int word = (id - 1) / 32;
    long bit = (long) (1L << (id - 1) % 32);
    DebugLog.assertCondition((ownedBits[word] & bit) == 0);
    ownedBits[word] |= bit;
  }

  private static boolean isDmFileName(String str) {
    DebugLog.assertCondition(str != null);
    // Check the "DM-" prefix; the hex suffix may be of any length.
    return ((str.length() >= prefixLength) &&
        (str.substring(0, prefixLength).compareTo(
        "DM-".substring(0, prefixLength)) == 0));
  }

  // convert an id into its file name equivalent
  public static String toFileName(short id) {
    DebugLog.assertCondition(id <= 256);
    // Id 0 maps to the empty string, which callers read as "no name".
    if (id == 0) {
      return "";
    } else {
      // make name 'DM-XXXX'
      return "DM-" + Integer.toHexString(id).toUpperCase();
    }
  }
}
