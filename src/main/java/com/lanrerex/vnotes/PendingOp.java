/*
 * Mutable holder pairing a label and a modified flag with a database target and a state, which
 * start at null and 0.
 */
package com.lanrerex.vnotes;

import com.lanrerex.integration.database.Database;

final class PendingOp {
	public Database target = null;
	
	public int state = 0;
	
	public String label = null;
	
	boolean modified = false;
	
	PendingOp(String label, boolean modified) {
		this.label = label;
		this.modified = modified;
	}
}
