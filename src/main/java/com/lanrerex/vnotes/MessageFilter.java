/*
 * Lets callers decide per item, from its type, timestamp, uid and data, whether to accept it.
 */
package com.lanrerex.vnotes;

public interface MessageFilter {
	public boolean accept(int type, long timestamp, long uid, Object data);
}
