/*
 * Reads a whole record file into memory and turns its tagged fields into record entries for a
 * RecordQueue. loadData opens the queue's secondary path, reads the file into the inherited
 * buffer, then walks it one tag byte at a time. Tag -128 starts a record and commits the previous
 * one, and the other tags fill attributes of the current entry and set the matching has-flags.
 * commitEntry checks those flags against the record's state, then either inserts the entry into
 * the queue or marks its record id deleted. Per-record state lives in the entry and the flag
 * fields, which resetEntry clears at each record header.
 */
package com.lanrerex.dm;

import com.lanrerex.auth.ByteReader;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;

/**
* DMD file format parser.
*/
public final class DmdParser extends ByteReader
{
    /** The base offset that record ids are relative to. */
    protected  static int baseOffset;
    /** Primary record state. */
    protected RecordEntry entry;
    /** @c true if the record has common flags. */
    protected  boolean hasComFlags;
    /** @c true if the record has common info. */
    protected  boolean hasComInfo;
    /** @c true if the record has an offset. */
    protected  boolean hasOffset;
    /** @c true if the record has data size. */
    protected  boolean hasDataSize;
    /** @c true if the record has info. */
    protected  boolean hasInfo;
    /** @c true if the record has a revision. */
    protected  boolean hasRevision;
    /** @c true if the record is marked for deletion. */
    protected  boolean deleted;
    /** @c true if the record is marked as corrupt. */
    protected  boolean corrupt;

    /** The handle of the file being accessed. */
    protected FileHolder fileRef;

    // parser state
    /**< The file access object. */
    protected FileOperations fileAccess;
    /**< Position of the last field being parsed in the buffer. */
    protected int fieldStart;
    /**< The record queue being populated. */
    protected RecordQueue store;

    /**
     * Status set once the file is in the buffer; each field clears status to 0, so seeing this
     * value again after findStringEnd is treated as a missing name.
     */
    protected static final int BUFFER_READY = 1;

    /** Constructor. */
    public DmdParser()
    {
        // Filled by openFile in loadData and also passed to the queue when entries are stored or
        // marked deleted, so it stays open until the last commitEntry has run.
        fileRef = new FileHolder();
        fileAccess = null;

        // Initialize variables
        fieldStart = 0;
        store = null;

        // Allocate a new record entry
        entry = new RecordEntry(new RecordQueue());
    }

    private void closeFile()
    {
        // The buffer is dropped before the handle is closed, so the whole-file copy is not kept
        // after loading; a nonzero close result is reported through the assertion.
        buffer = null;

        if (FileOperations.closeFile(fileRef) != 0) DebugLog.assertCondition(false);
    }

    /** Commit the entry. */
    private void commitEntry()
    {
        boolean ok = true;
        // Returns without committing when the field being parsed starts exactly at baseOffset; for
        // a record header there, no earlier entry has been parsed yet.
        if (fieldStart == DmdParser.baseOffset)
        {
            return;
        }
        // Corrupt entries are never stored; the warning says del when a command byte of -1 marked
        // the record deleted, and bad otherwise.
        if (corrupt)
        {
            DebugLog.logWarning(26, "CM+DMD sk %s entry", deleted? "del":"bad");
            ok = false;
        }
        else if (!DmBase.isValidSlot(entry.slot))
        {
            ok = false;
        }
        else if (entry.address == null)
        {
            DebugLog.logError(26, "CM+DMD no name", new Object[0]);
            ok = false;
        }
        else if (entry.state == 0)
        {
            // State 0 needs a data size, and a nonzero size also needs an offset: a size of 10
            // with no offset field is rejected, while size 0 without an offset passes. A zero
            // revision only warns.
            if (hasRevision && entry.priority == 0)
            {
                DebugLog.logWarning(26, "CM+DMD 0 rev");
            }
            if (! hasDataSize || (entry.length != 0 && !hasOffset))
            {
                DebugLog.logError(26, "CM+DMD il b info", new Object[0]);
                ok = false;
            }
        }
        else if (entry.state == 1
                    || entry.state == 2
                    || entry.state == 4 )
        {
            // States 1, 2 and 4 carry no revision, size or offset; if any were parsed they are
            // zeroed, but the entry is still kept.
            if (hasRevision || hasDataSize || hasOffset)
            {
                DebugLog.logWarning(26, "CM+DMD xtra %d info", entry.state);
                entry.priority = 0;
                entry.length = 0;
                entry.sequence = 0;
            }
        }
        else if (entry.state == 3)
        {
            // State 3 needs a revision; a size or offset, if present, is zeroed and the entry
            // kept.
            if (!hasRevision)
            {
                DebugLog.logError(26, "CM+DMD il srev info", new Object[0]);
                ok = false;
            }
            else if (hasDataSize || hasOffset)
            {
                DebugLog.logWarning(26, "CM+DMD xtra srev info");
                entry.length = 0;
                entry.sequence = 0;
            }
        }
        else
        {
            DebugLog.assertCondition(false);
            ok = false;
        }
        // Accepted entries go to the queue along with the file handle; rejected ones not already
        // deleted have their record id marked deleted, so a record with command -1 is neither
        // stored nor marked again.
        if (ok)
        {
            store.insertAndStore(entry, fileRef);
        }
        else if (!deleted)
        {
            RecordQueue.markDeleted(fileRef, entry.recordId);
        }
    }

    /** Reset the parsing of the previous entry. */
    private void resetEntry()
    {
        // Reset the entry record
        entry.length = 0;
        entry.recordId = 0;
        entry.state = 0;
        entry.slot = 0;
        entry.priority = 0;
        entry.sequence = 0;
        entry.tag = 0;
        entry.options = 0;

        // Reset during-parsing flags
        hasComFlags = hasComInfo = hasOffset = hasDataSize = hasInfo = hasRevision = false;

        // Set entry status to ok by default
        deleted = corrupt = false;
    }
    
    /**
     * Initialize the parser.
     */
    public final void initialize()
    {
        // acquire the file access reference to be used by this thread
        fileAccess = FileOperations.getInstance();

        // reset the entry record
        resetEntry();
    }

    /**
     * Load the data into the record queue.
     *
     * @param queue The record queue to populate.
     */
    public final void loadData(RecordQueue queue)
    {
        DebugLog.assertCondition(queue != null);

        store = queue;

        // Opens the queue's secondary path; every failure after this point closes the handle
        // before returning.
        if (0 != FileOperations.openFile(store.getSecondaryPath(), fileRef))
        {
            DebugLog.assertCondition(false);
            return;
        }

        // find file size and allocate buffer
        IntegerHolder fileSize = new IntegerHolder(0);
        // An empty file is treated as a failure, the same as an error from getFileSize.
        if (FileOperations.getFileSize(fileRef, fileSize) != 0 || 0 ==  fileSize.value)
        {
            DebugLog.assertCondition(false);
            closeFile();
            return;
        }

        // The queue's used size is set to the whole file length before any parsing.
        store.setUsedSize(fileSize.value);
        // load the complete file into mem
        buffer = new byte[fileSize.value];
        if (FileOperations.readFully(fileRef, buffer, fileSize) != 0)
        {
            DebugLog.assertCondition(false);
            closeFile();
            return;
        }
        
        // Parsing covers the buffer from offset 0 to the file length.
        limit = fileSize.value;
        pos = 0;
        
        status = BUFFER_READY;

        while (pos < limit)
        {
            // Status is cleared per field, so a later BUFFER_READY can only come from a call made
            // while parsing this field.
            status = 0;
            // Remembers where this field's tag byte sits; record ids and the commit check are both
            // derived from it.
            fieldStart = pos;

            // each field starts with a one byte tag
            switch (buffer[pos++])
            {
            case -128:
                // The previous record is committed before a fresh RecordEntry replaces it, so
                // resetEntry never changes the object just passed to the queue.
                commitEntry();
                entry = new RecordEntry(new RecordQueue());
                resetEntry();
    
                DebugLog.assertCondition(fieldStart >= DmdParser.baseOffset);
                int recordId = fieldStart - DmdParser.baseOffset;
                // Record ids are 16-bit offsets from baseOffset; an offset beyond 0xFFFF ends the
                // loop by moving pos to the end, though the rest of this case still runs.
                if (recordId > 0xFFFF)
                {
                    DebugLog.logError(26, "CM+DMD toc too big", new Object[0]);
                    pos = limit;
                }
                else
                {
                    // Offsets from 0x8000 to 0xFFFF become negative shorts, for example 40000 is
                    // stored as -25536.
                    entry.recordId = (short)recordId;
                }
    
                DebugLog.assertCondition(! corrupt);
                int cmd = readByteValue();
                // A command byte of -1 marks a deleted record; it is flagged corrupt too, so its
                // remaining fields are skipped and it is never stored.
                if (cmd == -1)
                {
                    deleted = true;
                    corrupt = true;
                }
                else
                {
                    // The top bit is dropped before the range check, so a command of 0x83 yields
                    // state 3; states 5 and above mark the entry corrupt.
                    entry.state = cmd & 0x7F;
    
                    if (entry.state < 0 || entry.state >= 5)
                    {
                        DebugLog.logError(26, "CM+DMD il cmd", new Object[0]);
                        corrupt = true;
                    }
                }
                break;
    
            case -127:
                if (corrupt)
                {
                    skipAttribute();
                    break;
                }
    
                // The namespace runs up to and including the first '/'; a zero byte found first
                // marks the entry corrupt, while reaching the end of the buffer only logs.
                int start_ = pos;
                while ((pos < limit) &&
                        (buffer[pos] != 0) &&
                        (buffer[pos] != '/'))
                {
                    pos++;
                }
                if (pos >= limit)
                {
                    DebugLog.logError(26, "CM+DMD inc uri", new Object[0]);
                    break;
                }
                else if(buffer[pos] == 0)
                {
                    DebugLog.logError(26, "CM+DMD bad uri: %s",
                            new Object[]{new String(buffer, start_, pos - start_)});
                    corrupt = true;
                    break;
                }
    
                pos++;
                int length = pos - start_;
                String path = new String(buffer, start_, length);
    
                // Slot becomes the index of the first of the four DmBase.paths entries that
                // matches, ignoring case; with no match it stays -1, the entry is marked corrupt
                // and the following string is skipped.
                entry.slot = -1;
                for (int i = 0; i < 4; ++i)
                {
                    if (path.equalsIgnoreCase(DmBase.paths[i]))
                    {
                        entry.slot = i;
                        break;
                    }
                }
                if (entry.slot == -1)
                {
                    DebugLog.logError(26, "CM+DMD unk ns: %s", new Object[]{path});
                    corrupt = true;
                    skipString();
                    break;
                }
    
                // The length from findStringEnd is treated as counting one byte past the name: the
                // name is taken as length-1 bytes and pos advances by the full length, so a length
                // of 4 gives a three-byte name.
                length = findStringEnd();
                // A missing or empty name still sets address to an empty, non-null string, so
                // commitEntry does not reject the entry for lacking a name.
                if (status == BUFFER_READY)
                {
                    DebugLog.logError(26, "CM+DMD name missing", new Object[0]);
                    entry.address = new String();
                    break;
                }
                else if (0 == length)
                {
                    entry.address = new String();
                    break;
                }
    
                String addr = new String(buffer, pos, length-1);
                // A length above 16, that is a name of 16 or more bytes, marks the entry corrupt;
                // its bytes are still skipped so the next field can be read.
                if (length > 16)
                {
                    DebugLog.logError(26, "CM+DMD bad name: %s", new Object[]{addr});
                    corrupt = true;
                    pos += length;
                    break;
                }
    
                entry.address = addr;
                pos += length;
                break;
    
            case -126:
                if (corrupt)
                {
                    skipAttribute();
                    break;
                }
                else if (hasRevision)
                {
                    // A repeated revision is logged but still overwrites the earlier value, as
                    // repeated data size, offset and info fields also do.
                    DebugLog.logError(26, "CM+DMD dup rev", new Object[0]);
                }
    
                hasRevision = true;
                // The revision is kept in entry.priority.
                entry.priority = readLong();
                break;
    
            case -125:
                if (corrupt)
                {
                    skipAttribute();
                }
                else
                {
                    if (hasDataSize)
                    {
                        DebugLog.logError(26, "CM+DMD dup dsz", new Object[0]);
                    }
                    int dsz = readInt();
                    // Sizes above 0xFFFF mark the entry corrupt; accepted sizes are cast to short,
                    // so 40000 becomes -25536.
                    if (dsz > 0xFFFF)
                    {
                        DebugLog.logError(26, "CM+DMD dsz too big", new Object[0]);
                        corrupt = true;
                    }
                    else
                    {
                        hasDataSize = true;
                        entry.length = (short)dsz;
                    }
                }
                break;
    
            case -124:
                if (corrupt)
                {
                    skipAttribute();
                }
                else
                {
                    if (hasOffset)
                    {
                        DebugLog.logError(26, "CM+DMD dup offset", new Object[0]);
                    }
    
                    hasOffset = true;
                    // The offset is kept in entry.sequence.
                    entry.sequence = readInt();
                }
                break;
    
            case -123:
                // Tag -123 is always reported through the assertion and its value skipped, leaving
                // the entry unchanged.
                DebugLog.assertCondition(false);
                skipAttribute();
                break;
    
            case -121:
                if (corrupt)
                {
                    skipAttribute();
                    break;
                }
    
                if (hasInfo)
                {
                    DebugLog.logError(26, "CM+DMD dup info", new Object[0]);
                }
                int typ = readInt();
                // Info above 0xFF marks the entry corrupt; accepted values are cast to byte, so
                // 200 is stored as -56.
                if (typ > 0xFF)
                {
                    DebugLog.logError(26, "CM+DMD info too big", new Object[0]);
                    corrupt = true;
                }
                else
                {
                    hasInfo = true;
                    entry.tag = (byte)typ;
                }
                break;
    
            case -96:
                if (corrupt)
                {
                    skipAttribute();
                    break;
                }
    
                if (hasComFlags)
                {
                    DebugLog.logError(26, "CM+DMD dup com-fl", new Object[0]);
                }
                int comFl = readInt();
                // Flags above 0x0F only warn; the value is masked to its low nibble and shifted
                // up, so 0x1A becomes 0xA0. Because options are ORed, a repeated field adds bits
                // instead of replacing them.
                if (comFl > 0x0F)
                {
                    DebugLog.logWarning(26, "CM+DMD com-fl %x too big", comFl);
                }
    
                hasComFlags = true;

                // command flags go into the high nibble of the options
                entry.options |= (byte)((comFl & 0x0F) << 4);
                break;
    
            case -95:
                if (corrupt)
                {
                    skipAttribute();
                    break;
                }
    
                if (hasComInfo)
                {
                    DebugLog.logError(26, "CM+DMD dup com-inf", new Object[0]);
                }
                int comIn = readInt();
                if (comIn > 0x0F)
                {
                    DebugLog.logWarning(26, "CM+DMD com-inf %d too big", comIn);
                }
    
                hasComInfo = true;
                // Command info fills the low nibble the same way, so 0x13 adds 0x03.
                entry.options |= (byte)(comIn & 0x0F);
                break;
    
            default:
                // The logged value is the field's buffer position, not its tag byte; the attribute
                // is skipped so parsing can go on.
                DebugLog.logError(26, "CM+DMD unk field 0x%x", new Object[]{fieldStart});
                skipAttribute();
                break;
            }
        }

        // Wrap last entry
        commitEntry();

        // close our work file
        closeFile();
    }

    /**
     * Set data to the ByteReader class to allow for the parsing of buffer in memory.
     *
     * @param buffer The buffer to parse.
     * @param limit The data limit.
     * @return @c true if the data was processed successfully.
     */
    @Override
    public final boolean setData(byte [] buffer, int limit)
    {
        // Only forwards to ByteReader.setData; loadData sets buffer, limit and pos directly rather
        // than through this method.
        return super.setData(buffer, limit);
    }
}
