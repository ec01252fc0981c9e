package com.lanrerex.integration.config;

import java.util.Vector;

/**
 * Holds one ConfigTable per value type: strings, values and data.
 */
final class ConfigTableGroup
{
    /**
     * The owner store.
     */
    final ConfigStore owner;
    
    /**
     * A vector of level 1 values.
     */
    private Vector tables = null;

	/**
	 * @param owner
	 */
	ConfigTableGroup(final ConfigStore owner) {
		super();
		this.owner = owner;
		tables = null;
        tables = new Vector();
        for (int idx = 0; idx < 3; idx++) {
            tables.addElement(new ConfigTable(owner));
        }
	}

	final ConfigTable getTable(final int type) {
		return (ConfigTable)tables.elementAt(type);
	}
}
