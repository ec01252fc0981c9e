package com.lanrerex.integration.config;

import java.util.Vector;

public final class PhoneInfoEntry {
	private Vector entries = null;
	public PhoneInfoEntry() {
		entries = new Vector();
	}
	public final String getValue(int id) {
		for(int i = 0; i < entries.size(); i++) {
			if(((PhoneInfoPair)entries.elementAt(i)).id == id)
				return ((PhoneInfoPair)entries.elementAt(i)).value;
		}
		return null;
	}
	public final void removeValue() {
		int i = 0;
		boolean found = false;
		for(i = 0; i < entries.size(); i++) {
			if(((PhoneInfoPair)entries.elementAt(i)).id == 0) {
				found = true;
				break;
			}
		}
		if(found)
			entries.remove(i);
	}
	public final void setValue(int id, String value) {
		boolean replace = false;
		int i = 0;
		for(i = 0; i < entries.size(); i++) {
			if(((PhoneInfoPair)entries.elementAt(i)).id == id) {
				replace = true;
				break;
			}
		}
		PhoneInfoPair pair = new PhoneInfoPair(this, id, value);
		if(replace) {
			entries.setElementAt(pair, i);
		}
		else {
			entries.addElement(pair);
		}
	}
	public final int size() {
		return entries.size();
	}
	public final int indexAt(int index) {
		return ((PhoneInfoPair)entries.elementAt(index)).id;
	}
	public final String valueAt(int index) {
		return ((PhoneInfoPair)entries.elementAt(index)).value;
	}
}
