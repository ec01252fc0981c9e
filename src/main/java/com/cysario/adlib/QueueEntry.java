/*
 * Pairs a queued Runnable with its owning queue and an optional tag; toString joins the runnable's
 * text with the tag's text.
 */
package com.cysario.adlib;

final class QueueEntry { 

	final RunnableQueue queue;								// parent queue
	public Runnable runnable = null;
	public Object tag = null;
	
	public QueueEntry(RunnableQueue q, Runnable r) { queue = q; runnable = r; }	
	
	public QueueEntry(RunnableQueue q, Runnable r, byte unused) { queue = q; runnable = r; tag = null; }
	
	public final String toString() {
		String s = runnable.toString();
		if (tag != null) s += tag.toString();
		return s;
	}
}
