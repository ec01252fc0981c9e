/*
 * Maps an int key to a PhoneInfoEntry of indexed string values. put creates the entry on first
 * use, and get returns null for an unknown key. remove calls removeValue and drops the entry once
 * it is empty.
 */
package com.lanrerex.integration.config;

import java.util.Enumeration;
import java.util.Hashtable;

final class ValueTable
{
	final ConfigHost owner;
	
	public final void remove(int value)
	{		
		PhoneInfoEntry  entry = (PhoneInfoEntry)this.entries.get(new Integer(value));
		if(entry != null)
		{
			entry.removeValue();
			if(entry.size() == 0)
			entries.remove(new Integer(value));
		}
	}

	public final void put(int value0,
			              int value1,
			              String value2)
	{
		PhoneInfoEntry  entry = (PhoneInfoEntry)this.entries.get(new Integer(value0));
		if (entry == null)
		{
			entry = new PhoneInfoEntry();
			entry.setValue(value1,value2);
			entries.put(new Integer(value0),(Object)(entry));
		}
		else
		{
			entry.setValue(value1,value2);	
		}		
	}
	
	/**
	 * Copies every key of the other table into this one. For a key present in both, each of the
	 * other entry's index and value pairs is written with setValue.
	 */
	public final void merge(ValueTable value)
	{
		Enumeration keys = value.entries.keys();
		while (keys.hasMoreElements()) 
		{
			Integer key = (Integer)keys.nextElement();
			if (this.entries.containsKey(key))
			{
				PhoneInfoEntry other = (PhoneInfoEntry)value.entries.get(key);
				PhoneInfoEntry entry = (PhoneInfoEntry)this.entries.get(key);
				for(int i = 0; i < other.size(); i++)
				{
					entry.setValue(other.indexAt(i), other.valueAt(i));
				}
			}
			else
			{
				PhoneInfoEntry other = (PhoneInfoEntry)value.entries.get(key);
				// Stores the other table's entry object itself, so later changes through either
				// table show in both.
				this.entries.put(key, other);
			}			
		}	
	}
	
	public final String get(int value0, int value1)
	{
		PhoneInfoEntry entry = (PhoneInfoEntry)this.entries.get(new Integer(value0));
		return (entry == null) ? null : entry.getValue(value1);
	}
	
	ValueTable(ConfigHost value)
	{
		this.entries = null;
		this.owner = value;
		this.entries = new Hashtable();	
	}
	
	private Hashtable entries;	
}
