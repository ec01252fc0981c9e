// Stand-in for the Google Mobile Ads SDK's DFP targeting extras (com.google.ads.doubleclick.DfpExtras).
package com.google.ads.doubleclick;

import java.util.HashMap;

public class DfpExtras {
	final HashMap<String, Object> extras = new HashMap<String, Object>();

	public DfpExtras addExtra(String key, Object value) {
		extras.put(key, value);
		return this;
	}
}
