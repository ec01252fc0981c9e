/*
 * Holds a status code, a name and an attribute table that starts empty; only code in this package
 * can construct one.
 */
package com.lanrerex.util;

import java.util.Hashtable;

public final class Challenge {
	int statusCode;
	String name;
	Hashtable attributes;

	Challenge(int sc, String n) {
		this.statusCode = sc;
		this.name = n;
		this.attributes = new Hashtable();
	}
}
