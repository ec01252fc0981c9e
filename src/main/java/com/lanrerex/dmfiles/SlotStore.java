package com.lanrerex.dmfiles;

import com.lanrerex.integration.IntRef;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.records.RecordStore;

import java.util.Vector;

/**
 * Caches the records of set 28672 in store order, so list index, box number and keyAt position
 * agree.
 */
public final class SlotStore
 {
	final DmService owner;

	protected RecordStore store;
	Vector records;

	public SlotStore(DmService owner)
	{
		this.owner = owner;
		store = null;
		records = new Vector<SlotRecord>();

		store = RecordStore.getInstance();

		int count = store.count(28672);

		// A fresh set is padded to two zeroed records. A larger existing set is kept as it is.
		if (count < 2)
		{
			IntRef key = new IntRef(0);
			// make sure the record set holds at least two records
			for (int i = count; i < 2; i++)
			{
				SlotRecord aRecord = new SlotRecord(owner);
				aRecord.primaryValue = 0;
				aRecord.secondaryValue = 0;

				// add the record to record set
				if ( !store.appendRecord(28672, key, aRecord) )
				{
					Logger.assertTrue( false );
				}
			}
		}

		int count2 = store.count(28672);

		// iterate through the record set and add all the records to the slot store
		for (int i = 0; i < count2; i++)
		{
			IntRef id = new IntRef( -1 );

			//Get the key of the record
			if ( !store.keyAt(28672, i, id) )
			{
				Logger.assertTrue( false );
			}

			SlotRecord aRecord = new SlotRecord(owner);

			// If a read fails, a zeroed record is still added so later indexes stay aligned.
			if ( !store.readRecord(28672, id.value, aRecord) )
			{
				aRecord.primaryValue = 0;
				aRecord.secondaryValue = 0;
				Logger.assertTrue( false );
			}
			// add the record to array list
			records.addElement(aRecord);
		}
}
	public final void setRecordValue(int boxNum, int value)
	{
		if (boxNum >= records.size())
		{
			Logger.assertTrue( false );
		}
		else
		{
			// The cache is updated before the write, so a failed write leaves memory ahead of
			// storage.
			SlotRecord aRecord = (SlotRecord)records.elementAt(boxNum);
			aRecord.primaryValue = value;

			IntRef id = new IntRef( -1 );

			//Get the key of the record
			if ( !store.keyAt(28672, boxNum, id) )
			{
				Logger.assertTrue( false );
			}
			else if ( !store.writeRecord(28672, id.value, aRecord) )
			{
				Logger.assertTrue( false );
			}
		}
	}
	/**
	 * Only a primaryValue of 1 counts as active. An out-of-range box reads as inactive.
	 */
	public final boolean isRecordActive(int boxNum)
	{
		int value;

		if (boxNum >= records.size())
		{
			Logger.assertTrue( false );
			value = 0;
		}
		else
		{
			SlotRecord aRecord = (SlotRecord)records.elementAt(boxNum);
			value = aRecord.primaryValue;
		}

		return value == 1;
	}
}
