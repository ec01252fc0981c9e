/*
 * Runs the voicemail-note service as one shared instance: it creates, loads and deletes vnote
 * records through a content database, keeps a list of voicemail lines mirrored in settings, and
 * reports to a single UI callback. Much of the work goes through the event dispatcher, where
 * onCreate registers handleEvent and posts the first bulk pass over the changes and vnotes tables,
 * and each processed row posts a follow-up event so the open cursors advance one row per event.
 * Callbacks reach the UI only between activateIfAllowed and closeVnotes, either at once or queued
 * as a Slot event. A static safe record, guarded by safeLock and set through setSafe, keeps
 * markForDelete and autoDelete from removing the vnote in use.
 */
package com.lanrerex.vnotes;

import android.os.SystemClock;

import com.lanrerex.app.vnotes.VnoteInfo;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.core.Clock;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.core.NetworkListener;
import com.lanrerex.runtime.NetworkManager;
import com.lanrerex.build.BuildConfig;
import com.lanrerex.features.DebugFlags;
import com.lanrerex.integration.BaseIntegrationException;
import com.lanrerex.integration.DeviceRecordStore;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.LongHolder;
import com.lanrerex.integration.MissingFileIdException;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.database.Database;
import com.lanrerex.integration.database.DbColumns;
import com.lanrerex.integration.database.QueryCursor;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.auth.DateTime;
import com.lanrerex.auth.PhoneNumbers;
import com.lanrerex.auth.Validation;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Receives dispatcher events through handleEvent and network start and stop through start and
 * stop; onCreate must run before any other instance method, since it builds every helper these
 * methods use.
 */
public final class VnotesService
  implements EventListener, NetworkListener, DbColumns
{
  // reference count and id of the record currently protected from deletion
  protected static int safeRefCount = 0;
  /**
   * Zero means no record is protected; while nonzero, markForDelete refuses this id and autoDelete
   * skips it.
   */
  protected static int safeRecordId = 0;
  /**
   * Last id accepted by markForDelete; setSafe refuses this id, and a setSafe of any other nonzero
   * id resets it to 0.
   */
  protected static int deletedRecordId = 0;
  /**
   * Guards safeRefCount, safeRecordId and deletedRecordId together so setSafe and markForDelete
   * see a consistent pair.
   */
  public static Object safeLock = new Object();
  protected EventDispatcher eventBus;
  /**
   * Set in onCreate to spaceCap plus the settings cushion; getFreeSpaceAfterCushion subtracts it
   * from the file system's free space.
   */
  protected int spaceLimit;
  /**
   * Set in onCreate to 5120000 minus the used-space setting.
   */
  protected int spaceCap;
  /**
   * One shared record buffer; each loadById or loadNext overwrites what earlier callers read
   * through it.
   */
  protected VnoteRecord2 vnoteStore;
  /**
   * Created only when DebugFlags.dmEnabled holds, so it stays null otherwise and callers must
   * check the flag or the reference.
   */
  SyncHandler dmSet;
  /**
   * True between a successful activateIfAllowed and closeVnotes; dispatchCallback drops every
   * callback while it is false.
   */
  protected boolean opened;
  protected DeviceRecordStore settings;
  private MessageFilter callback;
  protected FileOperations fileManager;
  protected VnoteDatabaseRef listener;
  protected MmsTransactionManager mimeHelper;
  protected static VnotesService instance = null;
  protected VnoteIdRegistry timers = null;
  protected EventQueue changeTracker;
  /**
   * Stays open across events while the delete pass has rows left; a non-null value tells the step
   * handlers more work is pending.
   */
  private QueryCursor deleteCursor = null;
  /**
   * Stays open across events while the changes pass has rows left; it is closed and nulled once
   * moveToNext fails.
   */
  private QueryCursor changesCursor = null;
  /**
   * Set on the first processChangesContentBulk call and never reset in this class, so the changes
   * query runs once per instance.
   */
  private boolean bulkDeleteStarted = false;
  /**
   * Set when the delete pass starts; with bulkDeleteStarted it routes event 3014663 to the cursor
   * stepping code in handleEvent.
   */
  private boolean bulkChangesStarted = false;
  long startTime = 0L;
  NetworkManager scheduler;
  VnotesService serviceRef;
  /**
   * Number recorded when the provisioning vnote was sent; event 60 compares it with the current
   * number to decide on reprovisioning.
   */
  private String provisionedMdn = null;

  public static String welcomeTitle = "Welcome to Voicemail";

  public static String aboutTitle = "About Voicemail-to-Text";

  public Database contentResolver = null;

  /**
   * VnoteInfo entries whose count, names and texts are mirrored in settings keys 20736, 20737 and
   * 20738 by index, so list order and stored indices must stay in step.
   */
  protected Vector lines = null;

  /**
   * Creates the instance lazily on first call; the new object has no helpers until onCreate runs,
   * and reset drops it so the next call builds a fresh one.
   */
  public static VnotesService getInstance() {
    if (instance == null)
    {
      DebugLog.logDebug(28, "VNS Creating CM_VnotesService instance");
      instance = new VnotesService();
    }
    return instance;
  }

  /**
   * Reserves a record id and turns it into a data file name, marking the id used before returning
   * so a second call gets a different id.
   */
  public static String generateVnoteFilename(long fileType, IntRef error)
    throws MissingFileIdException
  {
    // Ids -1 and -2 throw below; any other non-positive id returns a name, and nextRecordId has
    // already put 20 into error, which callers check.
    int id = nextRecordId(error);

    if (id == -1)
    {
      DebugLog.logError(28, " VNS err get next record data filename", new Object[0]);
      throw new MissingFileIdException();
    }
    if (id == -2)
    {
      DebugLog.logError(28, " VNS err get next record data filename", new Object[0]);
      throw new MissingFileIdException();
    }

    // The id is marked used only after both failure cases are ruled out, so a failed call reserves
    // nothing.
    VnoteIdRegistry.markUsed(id);

    // The id is printed as at least four upper-case hex digits, so id 42 becomes VN-002A and 70000
    // becomes VN-11170.
    StringBuffer filename = new StringBuffer(String.format("VN-%04X", new Object[] { Integer.valueOf(id) }));

    // Picks the extension from the file type; for example type 18 gives VN-002A.AMR, while a type
    // not listed here leaves the name with no extension.
    switch ((int)fileType) {
    case 1:
    case 2:
      filename.append(".TXT");
      break;
    case 11:
      filename.append(".EVF");
      break;
    case 12:
      filename.append(".EVH");
      break;
    case 18:
      filename.append(".AMR");
      break;
    case 19:
      filename.append(".AWB");
      break;
    case 20:
      filename.append(".MP3");
      break;
    case 21:
    case 22:
      filename.append(".QCP");
      break;
    default:
      break;
    }

    DebugLog.logInfo(28, "GenerateVnoteFilename With " + filename);

    return filename.toString();
  }

  /**
   * Applies one deleted vnote: records outside dirs 3 and 6 are deleted outright, while dir 3 or 6
   * records may instead be kept, marked and reported before the changes row recId is removed.
   */
  private void processDeleteContentChange(long recId, int vnoteId, int oldDirId, int oldStatus, int deleteStatus)
  {
    DebugLog.logInfo(28, "ProcessDeleteContentChange + RecId = " + recId + " VonoteId = " + vnoteId + " OldDirId = " + oldDirId + " OldStatus = " + oldStatus);

    boolean notifyDm = false;
    boolean update = false;
    boolean deleteRecord;
    int dirId;

    // Only dirs 3 and 6 take the marking path; every other dir deletes the record with no sync
    // notice.
    if ((oldDirId != 6) && (oldDirId != 3))
    {
      dirId = oldDirId;
      notifyDm = false;
      deleteRecord = true;
    }
    else
    {
      int targetDirId;
      boolean retrieve;

      // An is_deleted value of 2 deletes the record; any other value keeps it and sends it to dir
      // 3 with the retrieve flag.
      if (deleteStatus != 2)
      {
        targetDirId = 3;
        retrieve = true;
        deleteRecord = false;
      }
      else
      {
        targetDirId = oldDirId;
        retrieve = false;
        deleteRecord = true;
      }

      // If bit 0x200000 is not yet set, it is set now, the sync handler is told and the row is
      // rewritten; dirId 3 is what the sync notice reports.
      if ((oldStatus & 0x200000L) != 2097152L)
      {
        notifyDm = true;
        update = true;
        dirId = 3;
        oldStatus = (int)(oldStatus | 0x200000L);
      }
      else
      {
        dirId = oldDirId;
      }

      if (targetDirId == 3)
      {
        update = true;

        // -32769 is the complement of 0x8000, so this clears only that bit; a status of 0x208002
        // becomes 0x200002.
        oldStatus &= -32769;
      }

      // The row is rewritten once, with the retrieve flag and the combined status bits from both
      // steps above.
      if (update)
      {
        VnotesDbUtils.updateDeletedItem(this.contentResolver, vnoteId, retrieve, oldStatus);
      }
    }

    // A vnote leaving dir 1 has its pending send confirmed as a success before it goes away.
    if (oldDirId == 1)
    {
      this.mimeHelper.confirmSendResult(vnoteId, true);
    }

    // Posting the next step while either bulk cursor is open keeps the bulk pass moving; with both
    // cursors null, no follow-up event is queued.
    if ((this.changesCursor != null) || (this.deleteCursor != null))
    {
      postNextVnote();
    }
    // Both checks are needed, since dmSet is null when DebugFlags.dmEnabled is false.
    if ((notifyDm) && (this.dmSet != null)) {
      this.dmSet.sendDelete(vnoteId, dirId);
    }
    if (deleteRecord)
    {
      VnotesDbUtils.deleteVnotesRecord(this.contentResolver, vnoteId);
    }
    else
    {
      // A kept record is not removed; instead a snapshot and a deletion metric are recorded and
      // event 3014667, which resumes the transaction helper's idle work, is posted.
      MetricRecord.submit(new MessageSnapshot());

      this.eventBus.postEvent(3014667, null, 0, 0);

      MetricRecord.submit(new MessageDeleted());
    }
    // Bulk delete steps pass recId 0, since their rows come from the vnotes table and have no
    // changes row to remove.
    if (recId > 0L)
    {
      VnotesDbUtils.deleteChangesRecord(this.contentResolver, recId);
    }
  }

  /**
   * Records id as the one about to be deleted unless it is the protected record; returns false
   * without change when recent is set and DebugFlags.dmEnabled is off.
   */
  public static boolean markForDelete(int id, boolean recent)
  {
    boolean ok = false;

    if ((!DebugFlags.dmEnabled) && (recent)) {
      return ok;
    }
    synchronized (safeLock)
    {
      // the record is currently protected and must not be deleted
      if (safeRecordId == id)
      {
        return ok;
      }

      // Only one pending id is held, so a later call overwrites an earlier one.
      deletedRecordId = id;
    }

    DebugLog.logError(28, " VNS Want to delete " + id, new Object[0]);

    return true;
  }

  /**
   * Builds the welcome or about vnote in dir 3 from an installed AMR file and, once created,
   * clears its settings flag so it is not built again; returns false on any failure.
   */
  private boolean addWelcomeVnote(VnoteSnapshot vnote, boolean isAbout) {
    IntRef err = new IntRef((byte) 0);
    String filename = "";

    boolean ok = true;

    // The exception is only printed, but generateVnoteFilename throws only for ids -1 and -2, for
    // which nextRecordId has already set err to 20, so the check below still catches it.
    try {
      filename = generateVnoteFilename(18L, err);
    } catch (BaseIntegrationException ex) {
      ex.printStackTrace();
    }
    if (err.value != 0) {
      DebugLog.logError(28, "VNS err adding wel vn d", new Object[0]);
      ok = false;
    }
    else {
      int error = FileOperations.installWelcomeFile(filename, isAbout);
      if (error != 0) {
        DebugLog.logError(28, "CM+VNS welc file err " + error, new Object[0]);
        ok = false;
      }
      else {
        vnote.setFileSize(0L);
        vnote.setFilename(filename);
        if (isAbout)
          vnote.setFlags(38080L);
        else {
          vnote.setFlags(5312L);
        }
        // Slot 0 of the timestamps is cleared so the welcome vnote carries no time of its own.
        vnote.getTimestamps()[0] = 0L;
        if (isAbout)
          vnote.setSenderName(aboutTitle);
        else {
          vnote.setSenderName(welcomeTitle);
        }
        vnote.setDirId(3);
        vnote.setFileType(18L);
        vnote.setDuration(MmsTransactionManager.getMediaDuration(filename, vnote.getFileType()));
        // The new vnote is created in dir 3 from the filled-in snapshot; a nonzero err leaves the
        // settings flag set, so the next welcome event tries again.
        this.vnoteStore.createVnote(3, vnote, err);
        if (err.value != 0) {
          DebugLog.logError(28, "VNS err creating wel vn", new Object[0]);
          ok = false;
        }
        else if (isAbout) {
          // Key 12864 gates the about vnote and key 12800 the welcome vnote; onCreate and event
          // 3014657 read these flags.
          this.settings.setFlag(12864, 0, 0, false);
        }
        else {
          this.settings.setFlag(12800, 0, 0, false);
        }
      }
    }

    return ok;
  }

  /**
   * Protects a dir 3 record from deletion with a reference count, or releases one hold when
   * recordId is 0; error becomes 4 when the record is outside dir 3 or already marked for
   * deletion.
   */
  public static void setSafe(int recordId, int dirId, IntRef error)
  {
    error.value = 0;

    // Only inbox records can be protected; recordId 0 skips this test because it means release.
    if ((recordId != 0) && (dirId != 3))
    {
      error.value = 4;
      return;
    }

    synchronized (safeLock)
    {
      if (recordId != 0)
      {
        // A record that markForDelete has already accepted cannot be protected after the fact.
        if (recordId == deletedRecordId)
        {
          error.value = 4;

          DebugLog.logError(28, " VNS SetSafe deleted " + recordId, new Object[0]);

          return;
        }

        // Protecting any record clears the pending delete mark, so a markForDelete before this
        // call no longer counts.
        deletedRecordId = 0;

        // Switching to another record drops the old holds: with safeRecordId 7 at count 2,
        // setSafe(9) leaves safeRecordId 9 at count 1.
        if ((safeRecordId != 0) && (recordId != safeRecordId))
        {
          safeRefCount = 0;
        }

        safeRefCount += 1;
        safeRecordId = recordId;
      }
      else if (safeRecordId != 0) {
        // Each release lowers the count, and the record becomes unprotected only at zero: two
        // setSafe(5) calls need two setSafe(0) calls.
        if (--safeRefCount == 0) {
          safeRecordId = 0;
        }
      }
      else
        DebugLog.logError(28, " VNS set 0 unsafe", new Object[0]);
    }
  }

  /**
   * Handles one changes row by operation name: insert and update rows are removed and the bulk
   * pass advanced, delete rows are applied through processDeleteContentChange, and delete_bulk
   * starts a fresh delete pass.
   */
  private void internalProcessChanges(long recId, String operation, int vnoteId, int oldDirId, int oldStatus, int newDirId, int newStatus)
  {
    DebugLog.logInfo(28, "InternalProcessChanges + RecId = " + recId + " VonoteId = " + vnoteId + " OldDirId = " + oldDirId + " OldStatus = " + oldStatus);

    try
    {
      if (operation.equals("insert"))
      {
        DebugLog.logInfo(28, "ProcessInsertContentChange + RecId = " + recId + " VonoteId = " + vnoteId + " DirId = " + newDirId + " Status = " + newStatus);

        // The changes row is removed before posting the next step, so a later changes query does
        // not return it again.
        VnotesDbUtils.deleteChangesRecord(this.contentResolver, recId);

        if ((this.changesCursor != null) || (this.deleteCursor != null))
        {
          postNextVnote();
        }
      }
      else if (operation.equals("update"))
      {
        DebugLog.logInfo(28, "ProcessUpdateContentChange + RecId = " + recId + " VonoteId = " + vnoteId + " OldDirId = " + oldDirId + " OldStatus = " + oldStatus + " NewDir = " + newDirId + " NewStatus = " + newStatus);

        VnotesDbUtils.deleteChangesRecord(this.contentResolver, recId);

        if ((this.changesCursor != null) || (this.deleteCursor != null))
        {
          postNextVnote();
        }

        // Moving a vnote into dir 1 wakes the outbox through triggerOutbox.
        if (newDirId == 1)
        {
          DebugLog.logInfo(28, "ProcessUpdateContentChange Trigger OutBox");
          triggerOutbox();
        }

        // an inbox vnote has just been marked as read for the first time
        if ((newStatus != -1) && (newStatus != (newStatus & oldStatus)) && (oldDirId == 3) && ((newStatus & 2L) == 2L) && ((oldStatus & 2L) == 0L)
          && ((newStatus & 0x200000L) != 2097152L) && ((newStatus & 0x100000L) != 1048576L))
        {
          IntRef err = new IntRef();
          this.vnoteStore.loadById(vnoteId, err);

          if (err.value != 0)
          {
            DebugLog.logError(28, " VNS err in act", new Object[0]);
          }
          else
          {
            // Slot 3 of the loaded timestamps is sent as the read time, narrowed to int for
            // sendEdit.
            long readTime = this.vnoteStore.getTimestamps()[3];

            // With the sync handler enabled the read time goes to it; otherwise event 3014659 is
            // posted with the vnote id.
            if (DebugFlags.dmEnabled)
            {
              DebugLog.logInfo(28, "ProcessUpdateContentChange Dm.Set ReadTimeStamp");
              this.dmSet.sendEdit(vnoteId, oldDirId, (int)readTime);
            }
            else
            {
              DebugLog.logInfo(28, "ProcessUpdateContentChange VnotesFirstOpened");
              this.eventBus.postEvent(3014659, null, vnoteId, 0);
            }
          }
        }
      }
      else if (operation.equals("delete"))
      {
        // Stays 0 when the vnote row is missing or the query fails, which
        // processDeleteContentChange treats like any value other than 2.
        int deleteStatus = 0;

        String[] projection = { "_id", "is_deleted" };
        String selection = "_id = " + vnoteId;

        QueryCursor cursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selection, null);

        if (cursor == null)
        {
          DebugLog.logError(28, "Vnotes Content Provider Cursor Error", new Object[0]);
          MetricRecord.submit(new DirCountResult(0, 29));
        }
        else if (cursor.moveToFirst())
        {
          // Column 1 is is_deleted, since the projection lists _id first.
          deleteStatus = cursor.getInt(1);
        }

        if (cursor != null)
        {
          cursor.close();
        }

        processDeleteContentChange(recId, vnoteId, oldDirId, oldStatus, deleteStatus);
      }
      else if (operation.equals("delete_bulk"))
      {
        // Requerying here restarts the delete pass over every row with is_deleted 1 or 2, closing
        // any delete cursor already open.
        processDeleteContentBulk();
      }
      else
      {
        DebugLog.logError(28, "Invalide Vnotes Change Operation " + operation, new Object[0]);
      }
    }
    catch (Exception e)
    {
      DebugLog.logError(28, "VnoteService ProcessChanges - Delete Exception %s", new Object[] { e.toString() });
    }
  }

  /**
   * Accepts dir ids 0 through 6; countDirVnotes reports error 2 for others.
   */
  protected static boolean isValidDirId(int dirId)
  {
    return (dirId >= 0) && (dirId < 7);
  }

  /**
   * Inserts a line at the front of the list unless an entry with the same formatted number exists,
   * then rewrites all stored entries and queues callback 124.
   */
  private boolean addVoicemailLine(String address)
  {
    boolean success = false;
    DebugLog.logInfo(28, "Adding voicemail line= " + address + "at index=0");
    int lineNum = this.lines.size();

    // Both sides are passed through formatPhone before comparing, so two spellings that format
    // alike count as duplicates.
    String addressName = PhoneNumbers.formatPhone(address);

    for (int i = 0; i < lineNum; i++)
    {
      String lineAddressName = ((VnoteInfo)this.lines.get(i)).getName();
      lineAddressName = PhoneNumbers.formatPhone(lineAddressName);

      if (lineAddressName.equals(addressName))
      {
        DebugLog.logInfo(28, "Voicemail line already exists.");
        return success;
      }
    }

    try
    {
      // Inserting at index 0 shifts every existing entry, so all indices are rewritten below
      // rather than only the new one.
      this.lines.insertElementAt(new VnoteInfo(address, null), 0);

      lineNum = this.lines.size();

      // Passes the new count with key 20736, the same key onCreate reads as the number of stored
      // lines.
      this.settings.isPresent(20736, lineNum);
      // Each index gets its number under key 20737 and its text under key 20738, matching the
      // reads in onCreate.
      for (int i = 0; i < lineNum; i++)
      {
        this.settings.store(20737, i, ((VnoteInfo)this.lines.get(i)).getName());

        this.settings.store(20738, i, ((VnoteInfo)this.lines.get(i)).getText());
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      DebugLog.logError(28, "Insert out of bounds in AddVoicemailLine. Index = 0 Lines = " + lineNum, new Object[0]);
      return success;
    }

    // Sent through serviceRef, which onCreate sets to this instance, and queued rather than
    // delivered at once.
    this.serviceRef.dispatchCallback(124, 0L, 0L, address, false);
    success = true;

    return success;
  }

  /**
   * Only the static reference is dropped; the old instance keeps its listener registration until
   * onDestroy is called on it.
   */
  public static void reset()
  {
    instance = null;
  }

  /**
   * Opens a cursor over vnotes with is_deleted 1 or 2 and applies the first row; later rows are
   * taken one per event 3014663 by handleEvent.
   */
  private void processDeleteContentBulk()
  {
    String[] projection = new String[4];

    projection[0] = "_id";
    projection[1] = "dir_id";
    projection[2] = "status";
    projection[3] = "is_deleted";

    if (this.deleteCursor != null)
    {
      this.deleteCursor.close();
      this.deleteCursor = null;
    }

    // Both delete states are selected here; processDeleteContentChange uses the is_deleted column
    // to choose between removing and keeping.
    String selection = "is_deleted = 1 OR is_deleted = 2";
    this.deleteCursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selection, null);

    // With no cursor, the changes pass still needs a nudge, so the next step is posted only if its
    // cursor is open.
    if (this.deleteCursor == null)
    {
      DebugLog.logInfo(28, "ProcessDeleteContentBulk No Vnotes to Delete");

      if (this.changesCursor != null) {
        postNextVnote();
      }
    }
    else
    {
      DebugLog.logInfo(28, "ProcessDeleteContentBulk with Count = " + this.deleteCursor.getCount());

      if (this.deleteCursor.moveToFirst())
      {
        // Columns are read in projection order: id, dir, status and is_deleted.
        processDeleteContentChange(0L, this.deleteCursor.getInt(0), this.deleteCursor.getInt(1), this.deleteCursor.getInt(2), this.deleteCursor.getInt(3));
      }
      else
      {
        // An empty result is closed at once so handleEvent sees a null delete cursor and stops
        // stepping it.
        this.deleteCursor.close();
        this.deleteCursor = null;

        if (this.changesCursor != null)
          postNextVnote();
      }
    }
  }

  /**
   * Queues event 3014663, which handleEvent uses to take the next row from whichever bulk cursor
   * is open; the payload is not read there.
   */
  private void postNextVnote()
  {
    VnoteChangeEvent discardMsg = new VnoteChangeEvent();
    this.eventBus.postEvent(3014663, discardMsg, 0, 0);
  }

  // first pass walks the pending changes, second pass the deleted vnotes
  private void processChangesContentBulk()
  {
    // The first call opens the changes cursor and handles its first row; the second call starts
    // the delete pass, and later calls only post further steps.
    if (this.bulkDeleteStarted != true)
    {
      this.bulkDeleteStarted = true;

      String[] projection = new String[10];

      projection[0] = "_id";
      projection[1] = "operation";
      projection[2] = "record_id";
      projection[3] = "old_dir_id";
      projection[4] = "old_status";
      projection[5] = "new_dir_id";
      projection[6] = "new_status";
      projection[7] = "guid";
      projection[8] = "old_rate";
      projection[9] = "new_rate";

      if (this.changesCursor != null)
      {
        this.changesCursor.close();
        this.changesCursor = null;
      }

      // Only rows with no guid are handled here; rows carrying a guid are left in the table.
      String selection = "guid IS NULL OR guid=''";

      this.changesCursor = VnotesDbUtils.queryDb(this.contentResolver, "changes", projection, selection, null);

      // Posting even when nothing is found makes the next event call this method again, which then
      // starts the delete pass.
      if (this.changesCursor == null)
      {
        postNextVnote();
        DebugLog.logInfo(28, "ProcessChangesContentBulk No Changes to Process");
      }
      else if (this.changesCursor.getCount() == 0)
      {
        this.changesCursor.close();
        this.changesCursor = null;

        postNextVnote();
        DebugLog.logInfo(28, "ProcessChangesContentBulk No Changes to Process");
      }
      else
      {
        DebugLog.logInfo(28, "ProcessChangesContentBulk with Count = " + this.changesCursor.getCount());

        // Columns 7 to 9 are read but not passed on, since internalProcessChanges takes only the
        // operation, ids and dir and status pairs.
        if (this.changesCursor.moveToFirst())
        {
          long change_recid = this.changesCursor.getInt(0);
          String operation = this.changesCursor.getString(1);
          int vonote_id = this.changesCursor.getInt(2);
          int old_dir_id = this.changesCursor.getInt(3);
          int old_status = this.changesCursor.getInt(4);
          int new_dir_id = this.changesCursor.getInt(5);
          int new_status = this.changesCursor.getInt(6);
          String guid = this.changesCursor.getString(7);
          int old_rate = this.changesCursor.getInt(8);
          int new_rate = this.changesCursor.getInt(9);

          internalProcessChanges(change_recid, operation, vonote_id, old_dir_id, old_status, new_dir_id, new_status);
        }
        else
        {
          this.changesCursor.close();
          this.changesCursor = null;
        }
      }
    }
    else if (this.bulkChangesStarted != true)
    {
      // Reached on the event after the first changes row, so the delete pass starts while the
      // changes cursor may still hold rows.
      this.bulkChangesStarted = true;
      processDeleteContentBulk();
    }
    else if ((this.deleteCursor != null) || (this.changesCursor != null))
    {
      // Both flags are set by now, so this only keeps the stepping events going while either
      // cursor is open.
      postNextVnote();
    }
  }

  /**
   * Sends the provisioning vnote once when auto-provisioning is on in both the build flag and
   * setting 12801, the service is open and a valid number is stored; the outcome is recorded as a
   * metric.
   */
  private void processAutoProvisioning()
  {
    // 1 stays as the result when the service is not open or the number is not valid; -1 means
    // provisioning is turned off.
    int status = 1;

    // Setting 12801 defaults to 1, so provisioning is wanted until something clears it.
    boolean enabled = this.settings.queryInt(12801, 0, 1) == 1;
    MetricRecord.submit(new ProvisionRequest(DebugFlags.autoProvisionEnabled, enabled));

    if ((DebugFlags.autoProvisionEnabled) &&
      (enabled)) {
      if (this.opened)
      {
        String mdn = this.settings.readValue(0, 0, null);

        if (Validation.isValidPhone(mdn))
        {
          DebugLog.logDebug(28, "CM+VNS send prov-auto vn");
          status = sendProvisioningVnote();

          // The number used is remembered so event 60 can detect a later change of number.
          this.provisionedMdn = mdn;

          // Clearing the flag stops a repeat send on the next start.
          this.settings.setFlag(12801, 0, 0, false);
        }
        else {
          DebugLog.logWarning(28, "CM+VNS no mdn at autoprov");
        }
      }
      else {
        DebugLog.logError(28, "CM+VNS app not open at autoprov", new Object[0]);
      }
    }
    else {
      status = -1;
    }

    MetricRecord.submit(new ProvisionResult(status));
  }

  /**
   * Writes a fixed activation text to a new text file, creates a dir 1 vnote for it and queues
   * callback 100; returns the creation error or 0.
   */
  private int sendProvisioningVnote()
  {
    int err = 0;

    IntRef e = new IntRef((byte) 0);

    byte[] emailBody = "This message activates the Visual Voicemail service.".getBytes();

    int emailBodySize = emailBody.length;

    String filename;

    try {
      // An exception leaves the name empty, and the write and create below still run with that
      // name.
      filename = generateVnoteFilename(1L, e);
    } catch (BaseIntegrationException ex) {
      ex.printStackTrace();
      filename = "";
    }
    try
    {
      // The body is written before the vnote is created, so the record points at a file that
      // already holds the text.
      FileOutputStream f = FileStreams.openOutput(filename);
      f.write(emailBody);
      f.close();
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }

    VnoteSnapshot vnote = new VnoteSnapshot();

    vnote.setFileSize(emailBodySize);
    vnote.setFilename(filename);
    // Dir 1 is the outbox in this class's logs, so the vnote is picked up by the send path.
    vnote.setDirId(1);
    vnote.setFileType(1L);
    vnote.setRecipientEmails("activate@vvm.carrier.example");

    this.vnoteStore.createVnote(1, vnote, e);

    if (e.value != 0) {
      DebugLog.logError(28, "VNS err creating prov vn", new Object[0]);

      err = e.value;
    }
    else
    {
      // The callback gets dir 1 and the id the store holds after createVnote.
      dispatchCallback(100, 1L, this.vnoteStore.getRecordId(), vnote, false);
    }

    return err;
  }

  // removes vnotes whose data file name is missing
  private void cleanOrphanedVnotes()
  {
    // Shared by every loadById and deleteVnote call in the loop and never reset, so an error on
    // one row stays set for later ones.
    IntRef err = new IntRef((byte) 0);
    String filename;
    if (this.contentResolver == null)
    {
      DebugLog.logError(28, "VNOTES - Content Resolver Not Set!", new Object[0]);

      return;
    }

    String[] projection = new String[6];

    projection[0] = "_id";
    projection[1] = "dir_id";
    projection[2] = "is_deleted";
    projection[3] = "guid";
    projection[4] = "record_id";
    projection[5] = "filename_only";

    // Joins each vnote with its mime rows, so a vnote with no mime row is not returned at all.
    String selection = "record_id=_id";

    QueryCursor mimeCursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes,vnotes_mime", projection, selection, null);

    if (mimeCursor == null)
    {
      DebugLog.logError(28, "VNOTES - Content Resolver Query Failed!", new Object[0]);
    }
    else
    {
      int count = mimeCursor.getCount();

      if (count == 0)
      {
        mimeCursor.close();

        DebugLog.logError(28, "VNOTES - Content Resolver. No Vnote Entries!", new Object[0]);
      }
      else
      {
        mimeCursor.moveToFirst();

        for (int i = 0; i < count; i++)
        {
          int recId = mimeCursor.getInt(0);
          // Rows already marked deleted are left for the delete pass.
          boolean deleted = mimeCursor.getInt(2) != 0;

          if (!deleted)
          {
            filename = mimeCursor.getString(5);

            // A null or empty file name counts as missing, and the vnote is loaded into the shared
            // store and deleted.
            if ((filename == null) || (filename.length() <= 0))
            {
              DebugLog.logError(28, "VNS deleting id " + recId + "No data file!", new Object[0]);

              this.vnoteStore.loadById(recId, err);
              this.vnoteStore.deleteVnote(false, err);
            }
          }

          mimeCursor.moveToNext();
        }

        mimeCursor.close();
      }
    }
  }

  /**
   * Counts the vnotes in one dir, returning 0 with err set to 2 for a bad dir, 28 with no
   * database, or 29 when the query fails; err is left as passed on success.
   */
  public final int countDirVnotes(int dirId, IntRef err)
  {
    int count = 0;

    MetricRecord.submit(new DirCountRequest(dirId));

    if (!isValidDirId(dirId))
    {
      err.value = 2;
      MetricRecord.submit(new DirCountResult(0, err.value));
    }
    else if (this.contentResolver == null)
    {
      err.value = 28;
      MetricRecord.submit(new DirCountResult(0, err.value));
    }
    else
    {
      String[] projection = new String[1];

      projection[0] = "_id";

      String selcluse = "dir_id = " + dirId;
      QueryCursor cursor_id = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selcluse, null);

      if (cursor_id == null)
      {
        DebugLog.logError(28, "Vnotes Content Provider Cursor Error", new Object[0]);

        err.value = 29;
        MetricRecord.submit(new DirCountResult(0, err.value));
      }
      else
      {
        // The count is taken from the cursor size before closing, so getCount must run first.
        count = cursor_id.getCount();

        cursor_id.close();
        // On success the metric carries whatever err held on entry, so callers should pass it as
        // 0.
        MetricRecord.submit(new DirCountResult(count, err.value));
      }

    }

    return count; }

  /**
   * Opens the service for one callback: returns 26 if already open, 1 for a null callback and 0 on
   * success, after sending the current settings and optionally cleaning out drafts and orphans.
   */
  public final int activateIfAllowed(MessageFilter callback, boolean cleanOrphan) {
    int activateResult = 1;

    if (this.opened)
    {
      activateResult = 26;
    }
    else if (callback != null)
    {
      // Both fields are set before the callback below, since dispatchCallback drops calls while
      // either is unset.
      this.callback = callback;
      this.opened = true;

      // Sends setting 12802 with default 150, setting 12803 with default 50 and the stored number,
      // delivered at once.
      dispatchCallback(116, ConfigHost.getInstance().queryInt(12802, 0, 150), ConfigHost.getInstance().queryInt(12803, 0, 50), ConfigHost.getInstance().readValue(0, 0, ""), true);

      if (cleanOrphan)
      {
        String recordId;
        if (this.contentResolver == null)
        {
          DebugLog.logError(28, "VNOTES - Content Resolver Not Set!", new Object[0]);
        }
        else
        {
          String[] projection = new String[2];

          projection[0] = "_id";
          projection[1] = "dir_id";

          // Dir 0 rows are drafts in the logs here; all of them are removed when cleaning is asked
          // for.
          String selcluse = "dir_id = 0";
          QueryCursor cursor_id = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selcluse, null);

          if (cursor_id == null)
          {
            DebugLog.logError(28, "No DRAFT Records!", new Object[0]);
          }
          else
          {
            int count = cursor_id.getCount();

            if (count == 0)
            {
              cursor_id.close();
              DebugLog.logError(28, "No DRAFT Records!", new Object[0]);
            }
            else {
              // drop all draft vnotes together with their mime entries
              cursor_id.moveToFirst();
              // Each draft is removed from vnotes by _id and from vnotes_mime by record_id, so no
              // mime row outlives its vnote.
              for (int i = 0; i < cursor_id.getCount(); i++)
              {
                int recordId2 = cursor_id.getInt(0);

                recordId = "_id=" + String.valueOf(recordId2);

                VnotesDbUtils.deleteRecord(this.contentResolver, false, "vnotes", recordId2, recordId);

                recordId = "record_id=" + String.valueOf(recordId2);

                VnotesDbUtils.deleteRecord(this.contentResolver, false, "vnotes_mime", recordId2, recordId);

                cursor_id.moveToNext();
              }

              cursor_id.close();
            }
          }
        }
        // Runs after the draft removal, so drafts are not checked again for missing files.
        cleanOrphanedVnotes();
      }

      // Reached even when the database is missing, since cleaning failures are only logged.
      activateResult = 0;
    }

    return activateResult; }

  /**
   * Appends a line unless one with the same formatted number exists; returns the new index, or -1
   * for a duplicate, and stores and reports only that index.
   */
  public final int addLine(String guid) {
    int lineIndex = -1;

    int lineNum = this.lines.size();

    String addressName = PhoneNumbers.formatPhone(guid);

    for (int i = 0; i < lineNum; i++)
    {
      String lineAddressName = ((VnoteInfo)this.lines.get(i)).getName();
      lineAddressName = PhoneNumbers.formatPhone(lineAddressName);

      if (lineAddressName.equals(addressName))
      {
        return lineIndex;
      }
    }

    // The index is the old size, so with two lines the new one gets index 2 and the count becomes
    // 3.
    lineIndex = this.lines.size();

    this.lines.add(new VnoteInfo(guid, null));

    this.settings.isPresent(20736, this.lines.size());
    this.settings.store(20737, lineIndex, guid);
    // The text starts as null; saveLineName fills it in later.
    this.settings.store(20738, lineIndex, null);

    // Queued with the index as the first value and delivered at once.
    this.serviceRef.dispatchCallback(124, lineIndex, 0L, guid, true);

    return lineIndex; }

  /**
   * Returns the id of the one vnote with this guid in the dir, or 0 when none or several match or
   * the loaded record's guid differs.
   */
  final int findVnoteByGuidAndDir(String Guid, int dirId) {
    int recId = 0;

    DebugLog.assertCondition(Guid != null);
    DebugLog.assertCondition((dirId >= 0) && (dirId < 7));

    // A null result, meaning zero or several matches, leads to loading id 0 below.
    int[] record = findVnoteByGuid(Guid, dirId);

    int foundId;
    if (record != null)
    {
      foundId = record[0];
    }
    else
    {
      foundId = 0;
    }

    IntRef err = new IntRef((byte) 0);
    this.vnoteStore.loadNext(foundId, dirId, err);

    if (err.value == 0)
    {
      // The shared store must hold the same guid after loading; otherwise the assertion fires and
      // 0 is returned.
      if (this.vnoteStore.getGuid().compareTo(Guid) != 0) {
        DebugLog.assertCondition(false);
      }
      else {
        recId = foundId;
      }
    }

    return recId; }

  /**
   * Posts event 3014659 with the dir in the record id slot.
   */
  public final void notifyVnotesChanged(int dirId) {
    this.eventBus.postEvent(3014659, null, dirId, 0);
  }

  /**
   * Only file type 1 is handled; any other type sets error to 4 without a call.
   */
  public final void markDirectoryOutbox(int dirId, int fileType, IntRef error)
  {
    if (fileType == 1)
      this.mimeHelper.confirmOutboxDelete(dirId);
    else
      error.value = 4;
  }

  /**
   * Passes the send result on for file type 1; any other type sets error to 4.
   */
  public final void activateVnote(int recordId, int fileType, boolean result, IntRef error)
  {
    if (fileType == 1)
      this.mimeHelper.confirmSendResult(recordId, result);
    else
      error.value = 4;
  }

  /**
   * Queues the callback rather than delivering it at once; notifyCallbackTimed is the immediate
   * form.
   */
  public final void notifyCallback(int a, long b, long c)
  {
    dispatchCallback(a, b, c, null, false);
  }

  // delivers to the UI callback now, or later through the event queue
  public final void dispatchCallback(int a, long b, long c, Object obj, boolean now)
  {
    // Callbacks are dropped while closed, and queued ones are checked again when the Slot event is
    // delivered, so a close in between drops them too.
    if ((this.callback == null) || (!this.opened)) {
      return;
    }
    if (now) {
      MetricRecord.submit(new UiCallbackMessage(a, b, c));

      DebugLog.logDebug(28, "CM+VNS ui cb!( " + a + ", " + b + ", " + c + " )");

      this.callback.accept(a, b, c, obj);
    }
    else
    {
      // The Slot carries all four values through event 3014658, which handleEvent turns back into
      // an immediate call.
      Slot slot = new Slot();
      slot.index = a;
      slot.start = b;
      slot.end = c;
      slot.payload = obj;

      this.eventBus.postEvent(3014658, slot, 0, 0);
    }
  }

  /**
   * Routes each event code to its step; codes 52 and 53 and 60 come with a record id and dir id,
   * while the 30146xx codes carry payloads or ids posted by this class.
   */
  @Override
  public final void handleEvent(int what, Object payload, int recordId, int dirId)
  {
    switch (what)
    {
    case 52:
      this.mimeHelper.resumeIdle();
      break;
    case 53:
      // Unless a welcome, provisioning or about build flag is on and the event is for key 12812
      // with record id 1, only key 20736 with record id 2 is handled, by sending callback 119.
      if (((!BuildConfig.welcomeEnabled) && (!BuildConfig.provisioningEnabled) && (!BuildConfig.aboutEnabled)) || (recordId != 1) || (dirId != 12812))
      {
        if ((recordId == 2) && (dirId == 20736))
        {
          dispatchCallback(119, 0L, 0L, null, true);
        }
        break;
      }

      // A stored value of 2 sends 0 with callback 114; any other value sends 1.
      int provFlag = this.settings.queryInt(12812, 0, 0);
      if (provFlag == 2)
        dispatchCallback(114, 0L, 0L, null, true);
      else dispatchCallback(114, 1L, 0L, null, true);

      // The configured number is added as the first line, unless a matching line already exists.
      addVoicemailLine(ConfigHost.getInstance().readValue(0, 0, ""));

      // Queued after the immediate callbacks above, carrying the value read from key 12812.
      dispatchCallback(113, provFlag, 0L, null, false);
      break;
    case 60:
      // Only record id 2 is handled, and only when auto-provisioning is on.
      if ((!DebugFlags.autoProvisionEnabled) || (recordId != 2))
        break;
      // Reprovisions when no number has been sent this session and setting 12801 is 1, or when
      // 12801 is 0 and either no number was sent or the sent number differs from the stored one.
      if (((this.provisionedMdn == null) && (this.settings.queryInt(12801, 0, 1) == 1)) || ((this.settings.queryInt(12801, 0, 1) == 0) && ((this.provisionedMdn == null) || ((this.provisionedMdn != null) && (!this.provisionedMdn.equals(this.settings.readValue(0, 0, "")))))))
      {
        this.settings.clear(12801);
        // The provisioning step runs later through timer event 3014666 with a value of 20.
        this.eventBus.scheduleTimer(3014666, 20, null);

        // The settings callback is sent again at once so the UI sees the current values.
        dispatchCallback(116, ConfigHost.getInstance().queryInt(12802, 0, 150), ConfigHost.getInstance().queryInt(12803, 0, 50), ConfigHost.getInstance().readValue(0, 0, ""), true);
      }

      break;
    case 3014657:
      MetricRecord.submit(new WelcomeMessage());

      // Setting 12800 defaults to 1, so the welcome vnote is built until addWelcomeVnote clears
      // the flag.
      if (this.settings.queryInt(12800, 0, 1) == 1)
      {
        Object snapshot = new VnoteSnapshot();
        boolean entryAdded = addWelcomeVnote((VnoteSnapshot)snapshot, false);
        if (entryAdded) {
          dispatchCallback(100, 3L, this.vnoteStore.getRecordId(), snapshot, false);
        }
      }

      // The about vnote is built in the same pass, so onCreate queues one event for both.
      if (BuildConfig.aboutEnabled)
      {
        if (this.settings.queryInt(12864, 0, 1) == 1)
        {
          Object snapshot = new VnoteSnapshot();
          boolean entryAdded = addWelcomeVnote((VnoteSnapshot)snapshot, true);
          if (entryAdded) {
            dispatchCallback(100, 3L, this.vnoteStore.getRecordId(), snapshot, false);
          }
        }
      }
      break;
    case 3014658:
      // Delivers a callback queued by dispatchCallback, passing true so it is not queued again.
      Slot slot = (Slot)payload;

      dispatchCallback(slot.index, slot.start, slot.end, slot.payload, true);
      break;
    case 3014660:
      DebugLog.logInfo(28, "kEvent_VnoteToOutbox");

      this.mimeHelper.resumeSending();
      break;
    case 3014661:
    case 3014665:
      // Both the plain change event and the guid update event take the same path through
      // internalProcessChanges.
      VnoteChangeEvent e = (VnoteChangeEvent)payload;

      internalProcessChanges(e.recordId, e.operation, e.vnoteId, e.oldDirId, e.oldStatus, e.newDirId, e.newStatus);
      break;
    case 3014662:
      // The record id slot carries the bytes still needed, which autoDelete posts for its
      // follow-up passes.
      autoDelete(recordId);
      break;
    case 3014663:
      // continue with the next pending change, then the next deleted vnote
      if (this.bulkDeleteStarted)
      {
        // With both passes started, the changes cursor is stepped first; the delete cursor is
        // stepped only once changes are exhausted.
        if (this.bulkChangesStarted)
        {
          if (this.changesCursor != null)
          {
            if (this.changesCursor == null)
            {
              DebugLog.logInfo(28, "ProcessBulkChangesNextVnote No more Changes");
            }
            else
            {
              // Each step handles one row; internalProcessChanges posts the next step, which keeps
              // the loop going.
              if (this.changesCursor.moveToNext())
              {
                long change_recid = this.changesCursor.getInt(0);
                String operation = this.changesCursor.getString(1);
                int vonote_id = this.changesCursor.getInt(2);
                int old_dir_id = this.changesCursor.getInt(3);
                int old_status = this.changesCursor.getInt(4);
                int new_dir_id = this.changesCursor.getInt(5);
                int new_status = this.changesCursor.getInt(6);
                String guid = this.changesCursor.getString(7);
                int old_rate = this.changesCursor.getInt(8);
                int new_rate = this.changesCursor.getInt(9);

                internalProcessChanges(change_recid, operation, vonote_id, old_dir_id, old_status, new_dir_id, new_status);
              }
              else
              {
                DebugLog.logInfo(28, "ProcessBulkChangesNextVnote No more Changes");

                this.changesCursor.close();
                this.changesCursor = null;

                // When the changes run out, a step is posted only if deletes remain, so the loop
                // ends when both cursors are null.
                if (this.deleteCursor != null)
                {
                  postNextVnote();
                }
              }

            }

          }
          else if (this.deleteCursor == null)
          {
            DebugLog.logInfo(28, "ProcessDeleteNextVnote No more Vnotes to Delete");
          }
          else {
            // processDeleteContentChange posts the next step while a cursor is open, so this
            // advances one deleted vnote per event.
            if (this.deleteCursor.moveToNext())
            {
              processDeleteContentChange(0L, this.deleteCursor.getInt(0), this.deleteCursor.getInt(1), this.deleteCursor.getInt(2), this.deleteCursor.getInt(3));
            }
            else
            {
              DebugLog.logInfo(28, "ProcessDeleteNextVnote No more Vnotes to Delete");

              // Closing and nulling ends the loop, since no more steps are posted when both
              // cursors are null.
              this.deleteCursor.close();
              this.deleteCursor = null;
            }

          }

        }
        else
          processChangesContentBulk();
      }
      else processChangesContentBulk();
      break;
    case 3014664:
      // Posted by onCreate to begin the bulk pass over the changes table.
      processChangesContentBulk();
      break;
    case 3014666:
      // Scheduled by event 60 to send the provisioning vnote.
      processAutoProvisioning();
      break;
    case 3014667:
      this.mimeHelper.resumeIdle();
      break;
    default:
      break;
    }
  }

  /**
   * Stores the text for one line under key 20738 and in the in-memory entry; a bad index is logged
   * and leaves the list as is.
   */
  public final void saveLineName(int lineIndex, String lineName)
  {
    synchronized (this.lines)
    {
      try {
        // The settings write runs first, so a bad index may still be written to settings before
        // the list lookup throws.
        this.settings.store(20738, lineIndex, lineName);

        ((VnoteInfo)this.lines.get(lineIndex)).setText(lineName);
      }
      catch (Exception e)
      {
        DebugLog.logError(28, "Exception saving line name: " + e, new Object[0]);
      }
    }
  }

  /**
   * When setting 14344 is 1, deletes played, unsaved inbox vnotes until spaceRequired bytes would
   * be freed, spending a limited time per pass and posting event 3014662 for the rest.
   */
  public final void autoDelete(long spaceRequired)
  {
    // The setting is parsed as a short, so a value that is not a number throws
    // NumberFormatException to the caller.
    if (Short.parseShort(this.settings.readValue(14344, 0, "0")) != 1)
    {
      return;
    }

    DebugLog.logDebug(28, "autoDelete");

    IntRef error = new IntRef((byte) 0);

    // The tracker is reused, so it is emptied before collecting this pass's candidates.
    this.changeTracker.clear();

    // Sum of sizes of the candidates so far; collection stops once it reaches spaceRequired.
    long retriableBytes = 0L;

    // collect played, unsaved inbox vnotes until enough space would be freed
    if (this.contentResolver == null)
    {
      error.value = 28;

      DebugLog.logError(28, "VNOTES - DB Not Set!", new Object[0]);
    }
    else
    {
      String[] projection = new String[3];

      projection[0] = "_id";
      projection[1] = "dir_id";
      projection[2] = "status";

      String selcluse = "dir_id = 3";
      QueryCursor cursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selcluse, null);

      if (cursor == null)
      {
        error.value = 28;

        DebugLog.logInfo(28, "No INBOX Records!");
      }
      else
      {
        if (cursor.getCount() == 0)
        {
          cursor.close();

          DebugLog.logInfo(28, "No INBOX Records!");
        }
        else
        {
          cursor.moveToFirst();

          for (int i = 0; i < cursor.getCount(); i++)
          {
            int recordId2 = cursor.getInt(0);
            int dirId = cursor.getInt(1);
            int status = cursor.getInt(2);

            VnoteRecord mimeRecord = null;

            if (this.contentResolver == null)
            {
              DebugLog.logError(28, "VNOTES - Content Resolver Not Set!", new Object[0]);
            }
            else
            {
              String[] mime_projection = new String[7];

              mime_projection[0] = "record_id";
              mime_projection[1] = "file_type";
              mime_projection[2] = "filename_only";
              mime_projection[3] = "file_size";
              mime_projection[4] = "duration";
              mime_projection[5] = "transcribe_rate";
              mime_projection[6] = "mime_guid";

              String mime_selection = "record_id=" + String.valueOf(recordId2);

              // The mime row supplies the file size for records not held in the shared store.
              QueryCursor mimeCursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes_mime", mime_projection, mime_selection, null);

              if (mimeCursor == null)
              {
                mimeRecord = null;
              }
              else
              {
                int mimeCount = mimeCursor.getCount();

                if (mimeCount == 0)
                {
                  mimeCursor.close();

                  mimeRecord = null;
                }
                else
                {
                  mimeCursor.moveToFirst();

                  // Only the size field is read later in this method.
                  mimeRecord = new VnoteRecord(this);

                  mimeRecord.dirId = mimeCursor.getInt(0);
                  mimeRecord.flags = mimeCursor.getInt(1);

                  mimeRecord.name = mimeCursor.getString(2);
                  mimeRecord.size = mimeCursor.getInt(3);
                  mimeRecord.state = mimeCursor.getInt(4);
                  mimeCursor.close();
                }

              }

            }

            // The protected record is never a candidate.
            if (recordId2 != safeRecordId)
            {
              long i_played;
              long i_saved;
              long i_size;

              // For the record in the shared store its flags and size are used, since they may be
              // newer than the database row.
              if (recordId2 == this.vnoteStore.getRecordId())
              {
                i_played = this.vnoteStore.getFlags() & 2L;
                i_saved = 0x10L & this.vnoteStore.getFlags();
                i_size = this.vnoteStore.getFileSize();
              }
              else
              {
                i_played = status & 2L;
                i_saved = 0x10L & status;
                i_size = (mimeRecord != null) ? mimeRecord.size : 0L;
              }

              // Bit 2 marks played and bit 0x10 saved here; only played and unsaved vnotes are
              // collected.
              if ((i_saved == 0L) && (i_played != 0L))
              {
                this.changeTracker.add(recordId2, dirId);

                retriableBytes += i_size;

                // With spaceRequired 0 the first candidate already meets the target, so each pass
                // collects and deletes one vnote.
                if (retriableBytes >= spaceRequired) {
                  break;
                }
              }
            }
            cursor.moveToNext();
          }
          cursor.close();
        }
      }
    }

    Vector entries;

    // Nothing is deleted unless the candidates can free enough; with a target of 500000 bytes and
    // only 300000 available, the method reports callback 106 instead.
    if ((error.value == 0) && (retriableBytes >= spaceRequired))
    {
      entries = this.changeTracker.getEntries();
    }
    else
    {
      entries = null;
    }

    if ((error.value == 0) && (entries != null) && (entries.size() != 0))
    {
      int beforeDelete = 0;
      long timeStarted = Clock.currentTime();

      int i;
      for (i = 0; i < entries.size(); i++)
      {
        QueuedEvent qe = (QueuedEvent)entries.get(i);
        // markForDelete refuses the protected record, and such entries are skipped.
        if ((qe != null) && (markForDelete(qe.start, false)))
        {
          int recordId = qe.start;
          int dirId = qe.end;

          // Each entry is loaded into the shared store, so its size and flags below come from the
          // loaded record.
          this.vnoteStore.loadNext(recordId, dirId, error);

          long amountDeleted = 0L;
          if (error.value != 0)
          {
            DebugLog.logError(28, "VNS err activating", new Object[0]);
          }
          else
          {
            // A dir 1 record has its pending send confirmed first; a failure skips the delete.
            if (dirId == 1)
            {
              error.value = this.mimeHelper.confirmSendResult(recordId, true);
            }

            if (error.value == 0)
            {
              amountDeleted = this.vnoteStore.getFileSize();
              boolean delFromFolder = false;
              // The folder delete is requested only for inbox records whose 0x200000 bit is clear.
              if ((dirId == 3) && ((this.vnoteStore.getFlags() & 0x200000L) != 2097152L))
              {
                delFromFolder = true;
              }

              this.vnoteStore.deleteVnote(delFromFolder, error);
            }
          }

          if (error.value != 0)
          {
            DebugLog.logError(28, "Error trying to autodelete vnote ID=" + qe.start, new Object[0]);
          }
          else
          {
            // Each deletion is reported at once with its dir and id.
            dispatchCallback(101, qe.end, qe.start, null, true);

            // Sum of bytes freed this pass, used to size the follow-up request.
            if (spaceRequired > 0L) {
              beforeDelete = (int)(beforeDelete + amountDeleted);
            }
          }
        }

        // limit the time spent in one pass; the rest is handled by a follow-up event
        if (Clock.currentTime() > 500L + timeStarted) {
          break;
        }
      }

      // A pass that stopped early leaves entries, so a follow-up is posted: with 1000000 needed
      // and 600000 freed, event 3014662 carries 400000.
      if ((i + 1 < entries.size()) && (error.value == 0))
      {
        if (spaceRequired > 0L)
        {
          if (spaceRequired > beforeDelete)
          {
            // No follow-up is posted once the bytes freed reach the target.
            this.eventBus.postEvent(3014662, null, (int)(spaceRequired - beforeDelete), 0);
          }
        }
        else this.eventBus.postEvent(3014662, null, 0, 0);
      }
      else {
        // When every entry was handled or an error occurred, the transaction helper is sent back
        // to its idle work instead.
        this.mimeHelper.resumeIdle();
      }

      // Reports the loop index reached and the last error to the UI.
      dispatchCallback(115, i, error.value, null, true);
      return;
    }

    DebugLog.logError(28, "Error trying to autodelete: " + error.value, new Object[0]);

    // Callback 106 tells the UI nothing could be deleted, with 11 when no target was given and 12
    // with the target otherwise.
    if (spaceRequired == 0L) {
      dispatchCallback(106, 11L, 0L, null, true);
    }
    else
    {
      dispatchCallback(106, 12L, spaceRequired, null, true);
    }
  }

  /**
   * Queues one change as event 3014661 so it is handled on the dispatcher's thread of events
   * rather than the caller's.
   */
  public final void postVnoteChange(long recId, String operation, int thread, int oldfld_id, int oldflags, int nwfld_id, int newflags)
  {
    VnoteChangeEvent payload = new VnoteChangeEvent();

    payload.recordId = recId;
    payload.operation = operation;
    payload.vnoteId = thread;
    payload.oldDirId = oldfld_id;
    payload.oldStatus = oldflags;
    payload.newDirId = nwfld_id;
    payload.newStatus = newflags;
    this.eventBus.postEvent(3014661, payload, 0, 0);
  }

  /**
   * Queues a guid and rate update as event 3014665; dir and status fields are left as the
   * VnoteChangeEvent defaults.
   */
  public final void postVnoteUpdate(long recId, String operation, int thread, String guid, int oldfld_id, int nwfld_id)
  {
    VnoteChangeEvent payload = new VnoteChangeEvent();

    payload.recordId = recId;
    payload.operation = operation;
    payload.vnoteId = thread;
    payload.guid = guid;
    payload.oldRate = oldfld_id;
    payload.newRate = nwfld_id;

    this.eventBus.postEvent(3014665, payload, 0, 0);
  }

  /**
   * When key 12812 is nonzero and the record's 0x200 flag is set, adds the configured number as a
   * line outside the emulator, passes 0 for key 12812 and tells the UI at once.
   */
  final void checkWelcomeActivation(VnoteSnapshot record) {
    if (!DebugFlags.autoProvisionEnabled) {
      return;
    }
    DebugLog.assertCondition(record != null);

    int mdnPresence = this.settings.queryInt(12812, 0, 0);

    if ((mdnPresence != 0) && ((record.getFlags() & 0x200L) != 0L))
    {
      if (!DebugLog.isEmulator())
      {
        String mdn = ConfigHost.getInstance().readValue(0, 0, null);

        if (mdn != null)
        {
          this.serviceRef.addVoicemailLine(mdn);
        }
      }

      // Called with key 12812 and 0, so this activation path is not repeated for later records.
      this.settings.isPresent(12812, 0);

      dispatchCallback(114, 1L, 0L, null, true);

      dispatchCallback(113, 0L, 0L, null, true);
    }
  }

  /**
   * Creates the vnote in dir 3 and queues callback 120 for file type 2 or callback 100 for any
   * other type; on error only a log line is written.
   */
  public final void createVnote(VnoteSnapshot vnote, IntRef error)
  {
    this.vnoteStore.createVnote(3, vnote, error);

    long type = vnote.getFileType();

    if (error.value != 0) {
      DebugLog.logError(28, " VNS err crea vn", new Object[0]);
    }
    else {
      if (type == 2L)
        dispatchCallback(120, 3L, vnote.getRecordId(), vnote, false);
      else
        dispatchCallback(100, 3L, vnote.getRecordId(), vnote, false);
    }
  }

  /**
   * True when the inbox holds at least setting 12802 vnotes, default 150; a limit of 0 or less
   * turns the check off.
   */
  final boolean shouldAutoDelete(IntRef err)
  {
    int max = this.settings.queryInt(12802, 0, 150);
    if (max <= 0) return false;

    int num = countDirVnotes(3, err);

    return num >= max;
  }

  /**
   * Returns the lowest _id in dir 1, or 0 with err 28 for no database or 29 for a failed query or
   * an empty dir.
   */
  public final int getFirstDirVnoteId(IntRef err)
  {
    int recId = 0;

    if (this.contentResolver == null)
    {
      err.value = 28;
    }

    else
    {
      String[] projection = { "_id" };

      int dirId = 1;

      String selection = "dir_id = " + String.valueOf(dirId);

      String order = "_id ASC";

      QueryCursor cursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selection, order);

      if (cursor == null)
      {
        DebugLog.logError(28, "Vnotes Content Provider Cursor Error", new Object[0]);

        err.value = 29;
      }
      else
      {
        int count = cursor.getCount();

        if (count == 0)
        {
          cursor.close();

          err.value = 29;
        }
        else
        {
          cursor.moveToFirst();

          recId = cursor.getInt(0);

          cursor.close();

          err.value = 0;
        }
      }
    }

    return recId; }

  /**
   * Loads into the shared store and copies into a new snapshot, so the returned object is not
   * changed by later loads; returns null on error.
   */
  public final VnoteSnapshot newVnoteRecord(int dirId, IntRef error) {
    MetricRecord.submit(new InfoRequest(dirId, 1));

    this.vnoteStore.loadNext(dirId, 1, error);

    VnoteSnapshot vnote = null;

    if (error.value == 0)
    {
      vnote = new VnoteSnapshot();
      this.vnoteStore.copyTo(vnote);
    }

    MetricRecord.submit(new InfoResult(error.value));

    return vnote; }

  /**
   * Builds all helpers, registers for events and the network, loads stored lines, queues the
   * welcome and bulk events and sets the space limits.
   */
  public final void onCreate()
  {
    this.startTime = SystemClock.elapsedRealtime();

    DebugLog.logInfo(28, "VnotesService Creation Time = " + this.startTime);

    // The database context is set up before the database is opened below.
    Database.initContext();

    if (this.contentResolver == null)
    {
      this.contentResolver = VnotesDbUtils.openDb(0);
    }

    this.vnoteStore = new VnoteRecord2();

    this.mimeHelper = new MmsTransactionManager();
    this.changeTracker = new EventQueue(this);
    this.timers = new VnoteIdRegistry();

    this.listener = new VnoteDatabaseRef(this);

    this.lines = new Vector();

    if (DebugFlags.dmEnabled)
    {
      this.dmSet = new SyncHandler();
    }

    this.settings = ConfigHost.getInstance();
    this.eventBus = EventDispatcher.getInstance();
    this.fileManager = FileOperations.getInstance();

    // Registration comes before any event is posted below, so handleEvent receives them.
    this.eventBus.addListener(3014656, this);

    this.opened = false;

    if (DebugFlags.dmEnabled) {
      this.dmSet.attach(this);
    }

    this.mimeHelper.createLogs();

    this.scheduler = NetworkManager.getInstance();

    // serviceRef is set before registering with the scheduler, since start and stop reach the
    // service through it.
    this.serviceRef = this;
    this.scheduler.register(this, 4);

    // Reloads the id registry so generateVnoteFilename does not hand out ids already in use.
    this.timers.reload();

    // Rebuilds the lines from keys 20736, 20737 and 20738 in index order, matching how addLine and
    // addVoicemailLine store them.
    if (VnoteManager.sharedLinesEnabled)
    {
      int nol = this.settings.queryInt(20736, 0, 0);
      DebugLog.logInfo(28, "Number of shared lines = " + nol);

      for (int i = 0; i < nol; i++)
      {
        String mdn = this.settings.readValue(20737, i, null);
        String name = this.settings.readValue(20738, i, null);

        this.lines.add(new VnoteInfo(mdn, name));

        DebugLog.logInfo(28, "Line address = " + mdn + " with name = " + name + " added.");
      }
    }

    if ((BuildConfig.welcomeEnabled) && (this.settings.queryInt(12800, 0, 1) == 1))
    {
      this.eventBus.postEvent(3014657, null, 0, 0);
    }

    if ((BuildConfig.aboutEnabled) && (this.settings.queryInt(12864, 0, 1) == 1))
    {
      // Cancels the event posted just above before posting it again, since one pass of event
      // 3014657 builds both the welcome and about vnotes.
      EventDispatcher.cancelEvent(3014657, null);
      this.eventBus.postEvent(3014657, null, 0, 0);
    }

    // With the defaults 4300800 and 500000, spaceCap is 819200 and spaceLimit 1319200.
    int usedSpace = this.settings.queryInt(12805, 0, 4300800);

    int cushion = this.settings.queryInt(12804, 0, 500000);

    this.spaceCap = (5120000 - usedSpace);

    this.spaceLimit = (this.spaceCap + cushion);

    long currentTime = SystemClock.elapsedRealtime();

    long elapsedTime = currentTime - this.startTime;

    DebugLog.logInfo(28, "VnotesService Creation Time = " + this.startTime + " Current Time = " + currentTime + " Elapsed Time = " + elapsedTime);

    // Starts the bulk pass over the changes table on the next dispatcher turn.
    this.eventBus.postEvent(3014664, null, 0, 0); }

  /**
   * Reserves count record ids and queues callback 140 with a Vector of Integer ids, or with 27
   * after giving back every id reserved so far.
   */
  public final void batchGenerateFilenames(int count) {
    int id = 0;

    Vector recIds = new Vector();
    int i;
    IntRef error = new IntRef((byte) 0);

    for (i = 0; i < count; i++)
    {
      id = nextRecordId(error);

      // Only -1 and -2 are treated as failure; earlier ids are released so a failed batch reserves
      // nothing.
      if ((id == -1) || (id == -2))
      {
        // give back the ids reserved so far
        for (int i2 = 0; i2 < recIds.size(); i2++)
        {
          Integer recId = (Integer)recIds.elementAt(i2);
          VnoteIdRegistry.releaseId(recId.intValue());
        }

        DebugLog.logError(28, " VNS err get next record data filename", new Object[0]);

        error.value = 27;

        dispatchCallback(140, 27L, 0L, null, false);

        return;
      }

      recIds.add(new Integer(id));

      // Each id is marked used before the next allocation, so the batch holds distinct ids.
      VnoteIdRegistry.markUsed(id);
    }

    error.value = 0;

    dispatchCallback(140, 0L, 0L, recIds, false);
  }

  /**
   * Same as notifyCallback but delivered at once.
   */
  public final void notifyCallbackTimed(int a, long b, long c)
  {
    dispatchCallback(a, b, c, null, true);
  }

  /**
   * Deletes every dir 6 vnote whose fwd_timestamp is at or before now minus curTime, reporting
   * each deletion at once.
   */
  public final void batchDelete(long curTime)
  {
    String[] projection = new String[3];

    // curTime is an age: with 60000, vnotes with timestamps older than one minute before now are
    // selected.
    curTime = System.currentTimeMillis() - curTime;

    DebugLog.logInfo(28, "BatchDelete: Query time = " + DateTime.formatTime(curTime, VnoteManager.getInstance().getTimeFormat(), true));

    if (this.contentResolver == null)
    {
      DebugLog.logInfo(28, "Batchdelete: Database is null");
    }

    projection[0] = "_id";
    projection[1] = "dir_id";
    projection[2] = "fwd_timestamp";

    String selection = "dir_id = 6 AND " + "fwd_timestamp" + "<=" + curTime;

    QueryCursor cursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selection, null);

    if (cursor == null)
    {
      DebugLog.logInfo(28, "BatchDelete: cursor is null!");
    }
    else
    {
      int count = cursor.getCount();
      if (count == 0)
      {
        cursor.close();
        DebugLog.logInfo(28, "BatchDelete: No batch delete Records!");
      }
      else
      {
        cursor.moveToFirst();
        DebugLog.logInfo(28, "BatchDelete: Number of records to delete = " + cursor.getCount());

        for (int i = 0; i < cursor.getCount(); i++)
        {
          // The column index is looked up by name, so it does not depend on projection order.
          int recId = cursor.getInt(cursor.getColumnIndex("_id"));

          DebugLog.logInfo(28, "BatchDelete: RecordId = " + recId);

          VnotesDbUtils.deleteVnotesRecord(this.contentResolver, recId);
          dispatchCallback(101, 6L, recId, null, true);

          cursor.moveToNext();
        }

        cursor.close();
      }
    }
  }

  /**
   * Reads a whole internal file into memory and parses it as XML with a handler from XmlParser;
   * open, read and parse failures are logged only.
   */
  public final void parseServerParam(String fromFile)
  {
    if (fromFile != null)
    {
      long file_len = FileStreams.internalFileLength(fromFile);

      // The buffer is sized by the file length, so a zero-length file yields an empty buffer and
      // the length check below.
      byte[] server_param_byte = new byte[(int)file_len];

      FileOperations.getInstance();

      FileHolder server_param_file = new FileHolder();

      IntegerHolder len = new IntegerHolder();
      len.value = ((int)file_len);

      if (FileOperations.openFile(fromFile, server_param_file) != 0)
      {
        DebugLog.logError(28, "can not open file " + fromFile, new Object[0]);
      }
      else if (FileOperations.readFully(server_param_file, server_param_byte, len) != 0)
      {
        DebugLog.logError(28, "Error read file " + fromFile, new Object[0]);
      }
      else
      {
        FileOperations.closeFile(server_param_file);

        XmlParser serverparamparser = new XmlParser(this);

        int fileSize = server_param_byte.length;

        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser s;
        try
        {
          s = spf.newSAXParser();
          XMLReader xr = s.getXMLReader();
          try
          {
            // Turning off external entities keeps the parser from loading outside files named in
            // the XML; parsers that reject these features are used as they are.
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
          }
          catch (SAXException ignored)
          {
            // the parser does not support these features
          }
          xr.setContentHandler(serverparamparser.handler);

          if (fileSize == 0) {
            DebugLog.logError(28, "Server param.xml length is 0", new Object[0]);
          }
          else {
            ByteArrayInputStream bais = new ByteArrayInputStream(server_param_byte);

            xr.parse(new InputSource(bais));
          }
        }
        catch (Exception e)
        {
          DebugLog.logWarning(28, "SAX parser exception");

          DebugLog.logWarning(28, "expection message: %s", e.getMessage());
        }
      }
    }
  }

  public final int[] findVnoteByGuid(String guid, int dirId)
  {
    int[] record = { 0, 0 };

    String[] projection = { "_id", "status" };

    // Doubling single quotes keeps the guid inside the quoted SQL string, so O'Neil is matched as
    // the text O'Neil.
    String escapedGuid = (guid == null) ? null : guid.replace("'", "''");

    String selection = "guid='" + escapedGuid + "' AND " + "dir_id" + "=" + dirId;

    QueryCursor db = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selection, null);

    if (db == null)
    {
      DebugLog.logError(28, "Guid not found error " + guid, new Object[0]);

      record = null;
    }
    else
    {
      // Exactly one match is needed; zero or several are logged and give null.
      if (db.getCount() != 1)
      {
        DebugLog.logError(28, "unexpected guid count: " + db.getCount() + " " + guid, new Object[0]);

        db.close();
        record = null;
      }
      else
      {
        db.moveToFirst();

        record[0] = db.getInt(0);

        record[1] = db.getInt(1);

        db.close();
      }

    }

    return record;
  }

  /**
   * Returns the shared store itself on success, so the caller's view changes with any later load
   * through this service.
   */
  public final VnoteRecord2 getVnoteStore(int recordId, int dirId, IntRef error)
  {
    this.vnoteStore.loadNext(recordId, dirId, error);

    VnoteRecord2 vr = error.value == 0 ? this.vnoteStore : null;

    return vr;
  }

  /**
   * Undoes what onCreate set up; each step is skipped when its helper was never created.
   */
  public final void onDestroy()
  {
    if (this.contentResolver != null) {
      VnotesDbUtils.closeDb(0);
    }
    if (this.mimeHelper != null) {
      this.mimeHelper.release();
    }
    if (this.eventBus != null)
      EventDispatcher.removeListener(3014656, this);
  }

  public final SyncHandler getDmSet()
  {
    return this.dmSet;
  }

  public final Vector getLines()
  {
    return this.lines;
  }

  /**
   * Always returns 0; when open, drops the callback so later dispatchCallback calls are discarded.
   */
  public final int closeVnotes()
  {
    int closeResult = 0;

    if (!this.opened)
    {
      DebugLog.logError(28, "VNS vnote is not open", new Object[0]);
    }
    else
    {
      this.opened = false;
      this.callback = null;

      this.mimeHelper.release();
    }

    return closeResult; }

  /**
   * Called by the network manager; runs auto-provisioning first, then lets the scheduler advance.
   */
  @Override
  public final void start() {
    if (DebugFlags.autoProvisionEnabled)
    {
      this.serviceRef.processAutoProvisioning();
    }

    this.scheduler.advance();
  }

  /**
   * Starts the transaction helper before the scheduler advances.
   */
  @Override
  public final void stop()
  {
    this.serviceRef.mimeHelper.start();

    this.scheduler.advance();
  }

  public final void onStart()
  {
    this.mimeHelper.resumeIdle();
  }

  public final void onStop()
  {
    this.mimeHelper.processNextInbound();
  }

  /**
   * Returns the registry's next id, setting error to 0 for a positive id and 20 otherwise; the id
   * is not marked used here.
   */
  private static int nextRecordId(IntRef error)
  {
    int recId = VnoteIdRegistry.allocateId();

    if (recId > 0)
    {
      error.value = 0;
    }
    else {
      error.value = 20;
    }

    return recId;
  }

  /**
   * Passes 0 with key 12801 when auto-provisioning is pending, then posts event 3014660 so
   * handleEvent resumes sending.
   */
  public final void triggerOutbox()
  {
    if (DebugFlags.autoProvisionEnabled)
    {
      if (this.settings.queryInt(12801, 0, 1) == 1)
      {
        this.settings.isPresent(12801, 0);
      }
    }

    this.eventBus.postEvent(3014660, null, 0, 0);
  }

  /**
   * Returns the smallest fwd_timestamp among dir 6 vnotes as a decimal string, or null when the
   * query fails or none exist.
   */
  public final String getOldestFwdTimestamp()
  {
    String rc = null;

    String[] projection = new String[3];

    projection[0] = "_id";
    projection[1] = "dir_id";
    projection[2] = "fwd_timestamp";

    // The subquery finds the minimum, so only rows sharing that oldest timestamp are returned.
    String selection = "dir_id = 6 AND fwd_timestamp <= ( SELECT MIN(fwd_timestamp) from vnotes where dir_id = 6)";
    QueryCursor cursor = VnotesDbUtils.queryDb(this.contentResolver, "vnotes", projection, selection, null);

    if (cursor == null)
    {
      DebugLog.logInfo(28, "BatchDelete: cursor is null!");
    }
    else
    {
      int count = cursor.getCount();
      if (count == 0)
      {
        cursor.close();
        DebugLog.logInfo(28, "BatchDelete: No batch delete Records!");
      }
      else
      {
        cursor.moveToFirst();
        DebugLog.logInfo(28, "BatchDelete: Number of records to delete = " + cursor.getCount());

        Long l = cursor.getLong(cursor.getColumnIndex("fwd_timestamp"));

        cursor.close();

        rc = Long.toString(l.longValue());
      }
    }
    return rc;
  }

  /**
   * Returns the free bytes above spaceLimit, or 0 when free space is below it or the query fails.
   */
  public final long getFreeSpaceAfterCushion()
  {
    LongHolder diskFreeSpace = new LongHolder();

    int error = FileOperations.getFreeSpace(diskFreeSpace);
    long diskFreeSpaceAfterCushion = 0L;
    if (error != 0)
    {
      DebugLog.logError(28, "CM+VNS file err %d query space", new Object[] { Integer.valueOf(error) });
    }
    else
    {
      long fileSystemFreeSpace = diskFreeSpace.value;
      long cushionLimit = this.spaceLimit;

      DebugLog.logDebug(28, "Free space: " + fileSystemFreeSpace + " bytes");
      // With spaceLimit 1319200, 2000000 free bytes give 680800 and 1000000 give 0.
      if (fileSystemFreeSpace >= cushionLimit)
      {
        diskFreeSpaceAfterCushion = fileSystemFreeSpace - cushionLimit;
      }

      DebugLog.logDebug(28, "Free space after cushion: " + diskFreeSpaceAfterCushion);
    }

    return diskFreeSpaceAfterCushion;
  }
}
