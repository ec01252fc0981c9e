/*
 * Keeps an ordered list of DmMessage entries with per-box counts, plus primary and secondary file
 * names and flag words. Entries stay sorted by type, then box name, then message name, with a
 * secondary entry ahead of a primary of the same name; search is a binary search over that order
 * and gives addSorted and addEntry their insert points. When two entries share a key, sequence
 * numbers decide which copy wins, and the loser's file id is overwritten in the log with one 0xFF
 * byte through writeEntry. removeAt and mergeFrom drop entries the same way, and removing the last
 * entry deletes both named files.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.h.ObjectHolder;

import java.util.Vector;

public final class MessageSet
{
	/**
	 * Counts entries per box value; insertAt and removeAt keep it in step with entries, and
	 * countOfType reads it.
	 */
	protected int[] countsByType;

	/**
	 * Used only as the Vector's initial capacity and as maxEntries; the Vector grows past it.
	 */
	protected final int capacity;
	protected FileOps fileStore;

	protected Vector entries;
	protected int maxEntries;
	/**
	 * Mirrors entries.size(); every insert and removal updates both.
	 */
	protected int size;

	protected int flags;
	protected String primaryName;
	protected String secondaryName;

	protected int dataSize;
	protected int extraFlags;

	public MessageSet()
	{
		countsByType = new int[4];

		capacity = 8;

		maxEntries = capacity;
		size = 0;
		flags = 0;
		primaryName = null;
		secondaryName = null;
		dataSize = 0;
		extraFlags = 0;

		fileStore = FileOps.getInstance();
		entries = new Vector(capacity);
	}

	public final void clear()
	{
		// Empties the list and counts but keeps names, flags and data size.
		entries.removeAllElements();
		size = 0;
		countsByType = new int[countsByType.length];
	}
	public final void mergeFrom(MessageSet second)
	{
		// The smaller set becomes the source of the merge; the boolean passed along lets the
		// source win ties on equal sequence numbers only when it is this set.
		if (this.size < second.size)
		{
			mergeInto(this, second, true);
		}
		else
		{
			mergeInto(second, this, false);
		}
	}
	/**
	 * For each primary entry in fromSet the matching toSet entry is looked up; an older toSet copy
	 * (or an equal one when flag is true) is removed unless toSet has flag 2, and a newer toSet
	 * copy removes the fromSet entry unless fromSet has flag 2. E.g. existing 7, incoming 7, flag
	 * false gives cmp -1. The loop stops once toSet is empty.
	 */
	private static void mergeInto(MessageSet fromSet, MessageSet toSet, boolean flag)
	{
		boolean bCopyFile = fromSet.hasFlag(2);
		for (int i = 0; i < fromSet.size && toSet.size != 0; i++)
		{
			DmMessage outgoingMessage = fromSet.getEntry(i);
			// Only consider primary messages.
			if (!isPrimary(outgoingMessage))
			{
				continue;
			}

			ObjectHolder inOrder = new ObjectHolder(false);
			int index;
			int cmp;
			index = toSet.search(outgoingMessage, inOrder, 0);
			if ( !((Boolean)inOrder.value).booleanValue() )
			{
				cmp = 0;
			}
			else
			{
				DmMessage existing = (DmMessage)toSet.entries.elementAt(index);
				Logger.logInfo(26, "CM+DMT %x%c%x %d %d/%s", existing.sequence, flag ? '[' : ']', outgoingMessage.sequence, outgoingMessage.type, outgoingMessage.box, outgoingMessage.name);

				if (existing.sequence <= outgoingMessage.sequence && (existing.sequence != outgoingMessage.sequence || flag))
				{
					if (!toSet.hasFlag(2))
					{
						toSet.removeAt(index);
					}
					cmp = 1;
				}
				else
				{
					cmp = -1;
				}
			}
			if (cmp < 0 && !bCopyFile)
			{
				fromSet.removeAt(i);
				// Stepping back revisits the entry that shifted into slot i after the removal.
				i--;
			}
		}
	}
	public final int size()
	{
		return size;
	}
	public final int countOfType(int type)
	{
		return countsByType[type];
	}
	public final String getPrimaryName()
	{
		return primaryName;
	}

	public static byte typeOf(DmMessage inf)
	{
		// Takes bits 4–7 of flags, e.g. flags 0x35 gives 3.
		return (byte) ((inf.flags & 0xf0) >> 4);
	}
	/**
	 * Binary search from start; on a match it returns the index with found true, otherwise the
	 * insertion point with found false. With start 0 and an empty set it returns 0.
	 */
	private int search(DmMessage ref, ObjectHolder found, int start)
	{
		found.value = false;

		int num = start;
		int num2 = size - 1;
		int num3 = 0;
		while (num <= num2)
		{
			num3 = (num + num2) >> 1;
			DmMessage anotherEntry = (DmMessage)entries.elementAt(num3);

			int comparison;

			if (ref.type != anotherEntry.type)
			{
				comparison = ref.type - anotherEntry.type;
			}
			else if (ref.box != anotherEntry.box)
			{
				// Different boxes are ordered by their BOX_NAMES strings, not by index.
				comparison = DmServiceBase.BOX_NAMES[ref.box].compareTo(DmServiceBase.BOX_NAMES[anotherEntry.box]);
			}
			else
			{

				// compare contact names
				comparison = ref.name.compareTo(anotherEntry.name);

				// if contact names are identical, make sure primary follows secondary
				if (comparison == 0)
				{
					comparison = isSecondary(ref) ? -1 : (isSecondary(anotherEntry) ? 1 : 0);
				}
			}
			if (comparison>0)
			{
				num3++;
				num = num3;
			}
			else if (comparison<0)
			{
				num2 = num3 - 1;
			}
			else
			{
				found.value = true;
				return num3;
			}
		}
		return num3;
	}
	// writes 0xFF at the slot of the given file id
	public final void writeEntry(FileHolder log, short fileId)
	{
		// The byte lands at offset fileId + 1, e.g. fileId 4 writes byte 5; a failed seek or write
		// asserts.
		byte[] content = { -1 };
		Counter size = new Counter();
		size.value = content.length;

		if (fileStore.seek(log, fileId + 1, 0) == 0)
		{
			if (fileStore.writeFromStart(log, content, size) == 0)
			{
				return;
			}
		}
		Logger.assertTrue( false );
	}
	public final void setPrimaryName(String contactXmlName)
	{
		if (contactXmlName == null)
		{
			this.primaryName = null;
		}
		else
		{
			this.primaryName = contactXmlName;
		}
	}
	public final void setPrimaryNameId(short id)
	{
		this.primaryName = DmCommon.toFileName(id);
	}
	/**
	 * Returns true after inserting a new key, or when the stored copy's sequence is not greater
	 * than the incoming one, in which case the stored copy's file id is marked. E.g. stored 9,
	 * incoming 4 marks the incoming id and returns false.
	 */
	public final boolean addEntry(DmMessage m_pMessage, FileHolder log)
	{
		ObjectHolder done = new ObjectHolder(false);
		int i = search(m_pMessage, done, 0);

		if (!((Boolean)done.value).booleanValue())
		{
			// message does not yet exist
			insertAt(m_pMessage, i);
			return true;
		}

		DmMessage pOldMessage = (DmMessage)entries.elementAt(i);
		Logger.logInfo(26, "CM+DMT %x[%x %d %d/%s", pOldMessage.sequence, m_pMessage.sequence, m_pMessage.type, m_pMessage.box, m_pMessage.name);
		if (pOldMessage.sequence > m_pMessage.sequence)
		{
			writeEntry(log, m_pMessage.fileId);
			return false;
		}
		else
		{
			writeEntry(log, pOldMessage.fileId);
			return true;
		}
	}
	private void insertAt(DmMessage m_pMessage, int indexToInsert)
	{
		// The index must lie in 0..size, and the box's count must be consistent before it is
		// incremented.
		Logger.assertTrue(indexToInsert >= 0 && indexToInsert <= size);
		Logger.assertTrue(countsByType[m_pMessage.box] >= 0 && countsByType[m_pMessage.box] <= size);

		entries.add(indexToInsert, m_pMessage);
		size++;
		countsByType[m_pMessage.box]++;
	}
	public final void setDataSize(int newDataSize)
	{
		this.dataSize = newDataSize;
	}

	public static boolean isValidType(int type)
	{
		return type >= 0 && type < 5;
	}

	private static boolean isPrimary(DmMessage message)
	{
		return message.type == 0 && (typeOf(message) & 1) != 0;
	}
	private static boolean isSecondary(DmMessage message)
	{
		return !isPrimary( message );
	}
	public final boolean hasFlag(int flag)
	{
		// Every bit of flag must be set, e.g. hasFlag(3) needs both bits 1 and 2.
		return (flags & flag) == flag;
	}
	public final void addFlag(int flag)
	{
		flags |= flag;
	}
	public final void deleteSecondary()
	{
		// Anything other than a successful delete of a non-empty secondary name asserts; a success
		// releases the name.
		if (secondaryName != null && secondaryName.length() != 0)
		{
			if (fileStore.delete(secondaryName) == 0)
			{
				DmCommon.release(secondaryName);
				return;
			}
		}
		Logger.assertTrue( false );
	}
	public final void deletePrimary()
	{
		// An empty or null primary name is skipped silently; a failed delete asserts and skips the
		// release.
		if (primaryName != null && primaryName.length() != 0)
		{
			int mode = fileStore.delete(primaryName);

			if (mode != 0)
			{
				Logger.assertTrue( false );
			}
			else
			{
				DmCommon.release(primaryName);
			}
		}
	}
	public final void setSecondaryName(String name)
	{
		if (name == null)
		{
			Logger.assertTrue( false );
			secondaryName = null;
		}
		else
		{
			secondaryName = name;
		}
	}
	public final void setSecondaryNameId(short id)
	{
		this.secondaryName = DmCommon.toFileName(id);
	}
	public final void removeAt(int indexToDelete)
	{
		Logger.assertTrue(indexToDelete >= 0 && indexToDelete < size);
		// Removing the only entry deletes both files; otherwise the entry's file id is marked in
		// the log opened from the secondary name.
		if ( size == 1)
		{
			this.deleteSecondary();
			this.deletePrimary();
		}
		else
		{
			short fileIdToDelete = ((DmMessage)entries.elementAt(indexToDelete)).fileId;

			// open an existing log file
			FileHolder log = new FileHolder();

			if (fileStore.open(secondaryName, log) == 0)
			{
				//clear out file id
				writeEntry(log, fileIdToDelete);
				int mode = fileStore.close(log);
				if (mode != 0)
				{
					Logger.assertTrue( false );					
				}
			}
			else
			{
				Logger.assertTrue( false );
			}
		}

		Logger.assertTrue(indexToDelete >= 0 && indexToDelete < size);
		Logger.assertTrue(countsByType[((DmMessage)entries.elementAt(indexToDelete)).box] > 0 && countsByType[((DmMessage)entries.elementAt(indexToDelete)).box] <= size);
	
		// The box is read from the entry before removal, since entries.remove shifts later entries
		// down.
		countsByType[((DmMessage)entries.elementAt(indexToDelete)).box]--;
		size--;
		entries.remove(indexToDelete);
	}
	public final String getSecondaryName()
	{
		return secondaryName;
	}
	public final DmMessage getEntry(int index)
	{
		// An out-of-range index asserts and yields null.
		if (index < 0 || index >= size)
		{
			Logger.assertTrue( false );
			return null;
		}
		return (DmMessage)entries.elementAt(index);
	}
	public final void setExtraFlags(int newExtraFlags)
	{
		this.extraFlags = newExtraFlags;
	}
	public final void addSorted(DmMessage m_pMessage)
	{
		ObjectHolder inOrder = new ObjectHolder(false);
		int index = search(m_pMessage, inOrder, 0);

		// The key must not already be present; a duplicate would still be inserted next to its
		// match.
		Logger.assertTrue( !((Boolean)inOrder.value).booleanValue() );

		insertAt(m_pMessage, index);
}
	public final void load()
	{
		// dataSize becomes the primary file's size; a failed open, size query or close asserts and
		// resets it to 0. Without a primary name, dataSize is expected to be 0 already.
		if (primaryName != null && primaryName.length() != 0)
		{
			FileHolder fileControl = new FileHolder();

			int mode = fileStore.open(this.primaryName, fileControl);
			int sizeResult;

			if (mode == 0)
			{
				//Get file size
				Counter fileSize = new Counter();
				sizeResult = fileStore.getSize(fileControl, fileSize);
				this.dataSize = fileSize.value;
			}
			else
			{
				sizeResult = 0;
			}

			if (mode == 0)
			{
				if (fileStore.close(fileControl) == 0 && sizeResult == 0)
				{
					return;
				}
			}
			Logger.assertTrue( false );
			this.dataSize = 0;
		}
		else
		{
			Logger.assertTrue( dataSize == 0 );
		}
	}
	public final int getFlags()
	{
		return flags;
	}
	public final int getExtraFlags()
	{
		return extraFlags;
	}
	public final int getDataSize()
	{
		return dataSize;
	}
	public final void clearCommitFlag()
	{
		// Clears only bit value 1, leaving other flag bits unchanged.
		flags &= ~1;
	}
}
