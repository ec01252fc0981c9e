/*
 * A fixed set of three ValueTables that share one owner. getTable takes index 0 to 2; any other
 * index makes Vector.elementAt throw.
 */
package com.lanrerex.integration.config;

import java.util.Vector;

final class ValueTableSet
{
	final ConfigHost owner;
	
	final ValueTable getTable(int value)
	{
		return (ValueTable)this.tables.elementAt(value);
	}
	
	ValueTableSet(ConfigHost value)
	{
		this.tables = null;
		this.owner = value;
		this.tables = new Vector();
		for(int i = 0; i < 3; i ++)
		{
		this.tables.addElement(new ValueTable(this.owner));
		}
	}
	
	private Vector tables;	
}
