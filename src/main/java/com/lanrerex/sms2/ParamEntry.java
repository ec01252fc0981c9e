package com.lanrerex.sms2;

/**
 * One entry of a ParamList: 's' entries carry a string value, 'v' entries an int (altValue).
 */
public final class ParamEntry {
	public char type;
	public int index;
	public int id;
	public String value;
	public int altValue;

	public ParamEntry(char type, int index, int id, String value) {
		this.type = type;
		this.index = index;
		this.id = id;
		this.value = value;
	}

	public ParamEntry(char type, int index, int id, int altValue) {
		this.type = type;
		this.index = index;
		this.id = id;
		this.altValue = altValue;
	}
}
