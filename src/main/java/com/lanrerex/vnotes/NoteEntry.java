/*
 * Plain holder for a timestamp, a name and a small integer array whose layout depends on which
 * constructor was used.
 */
package com.lanrerex.vnotes;

final class NoteEntry {
	public long timestamp;
	
	public String name;
	
	public String text;
	
	public int[] values;
	
	public NoteEntry(long timestamp, String name,
			int from, int to, int date, int priority, int size) {
		this.timestamp = timestamp;
		this.name = name;
		// Five slots in order: from, to, date, priority, size; text stays null.
		values = new int[5];
		values[0] = from;
		values[1] = to;
		values[2] = date;
		values[3] = priority;
		values[4] = size;
	}
	
	public NoteEntry(long timestamp, String name,
			int category, String subject, int date, int size) {
		this.timestamp = timestamp;
		this.name = name;
		// Three slots: category, date, size; the subject goes to text instead of the array.
		values = new int[3];
		values[0] = category;
		this.text = subject;
		values[1] = date;
		values[2] = size;
	}
}
