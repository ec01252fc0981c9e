/*
 * Collects message ids under a key as one comma-separated string. For example, ids 4 then 9 give
 * "4,9"; duplicates are not checked.
 */
package com.lanrerex.app.vnotes;

import android.text.TextUtils;

public final class MessageGroup {
	
	private String groupKey;
	private String ids;
	
	MessageGroup(final String key, final long id) {
		addId(id);
		groupKey = key;
	}
	
	/* --- Accessors --- */
	
	public final String getKey() {
		return groupKey;
	}
	
	
	/* --- Mutators --- */
	
	public final void addId(final long id) {
		if (TextUtils.isEmpty(this.ids)) {
			this.ids = Long.toString(id);
		} else {
			this.ids = this.ids.concat("," + Long.toString(id));
		}
	}
	
	public final String getIds() {
		return this.ids;
	}
	
}
