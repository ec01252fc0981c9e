package com.lanrerex.integration.config;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A table of cached config values, keyed first by section and then by
 * index within the section.
 */
final class ConfigTable
{
    /**
     * The owner store.
     */
    final ConfigStore owner;
    
    /**
     * A hash to the next level.
     */
	private Hashtable sections = null;

	/**
	 * @param owner
	 */
	ConfigTable(final ConfigStore owner) {
		super();
		this.owner = owner;
		sections = null;
        sections = new Hashtable();
	}

	/**
     * Fetch a value from the config table hash.
     * @return null if not found, the value if found.
     */
    public final String getValue(final int section, final int idx)
    {
        final PhoneInfoEntry entry = (PhoneInfoEntry) sections.get(new Integer(section));
        return (null == entry) ? null : entry.getValue(idx);
    }

    /**
     * Remove all config strings for the section.
     * @param section the group holding the entries to clear.
     */
    public final void removeSection(final int section) {
        final PhoneInfoEntry entry = (PhoneInfoEntry)sections.get(new Integer(section));
        if (null != entry) {
        	entry.removeValue();
        	if (0 == entry.size()) {
        		sections.remove(new Integer(section));
        	}
        }
    }

    /**
     * Place a value in the config table hash.
     * @param section
     * @param idx
     * @param entry
     */
    public final void putValue(final int section, final int idx, final String entry)
    {
        // Find this subtable for write.
        PhoneInfoEntry sub1 = (PhoneInfoEntry) sections.get(new Integer(section));
        
        // If the subtable is null, we need to create it and insert it.
        if (null == sub1) {
            sub1 = new PhoneInfoEntry();
            sub1.setValue(idx, entry);
            sections.put(new Integer(section), sub1);
        } else {
            sub1.setValue(idx, entry);
        }
    }

	/**
	 * @param source a table with a set of new values to merge into this one.
	 */
	public final void mergeFrom(final ConfigTable source)
	{
        // Iterate over the sections.
		for (Enumeration e1 = source.sections.keys(); e1.hasMoreElements();) {
		    final Integer section = (Integer)e1.nextElement();
		    if (sections.containsKey(section)) {
		        // Section exists, we need to merge.
		        final PhoneInfoEntry src = (PhoneInfoEntry)source.sections.get(section);
		        final PhoneInfoEntry dst = (PhoneInfoEntry)sections.get(section);
		        // Iterate over values, copying.
	            for (int cx = 0; cx < src.size(); cx++) {
	                dst.setValue(src.indexAt(cx), src.valueAt(cx));
	            }
		    } else {
		        // Section does not exist, we can share the section.
                final PhoneInfoEntry sub = (PhoneInfoEntry)source.sections.get(section);
                sections.put(section, sub);
		    }
		}
	}
}
