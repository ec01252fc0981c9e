/*
 * Holds an optional contact entry and a separate found flag, both fixed at construction.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.integration.contacts.ContactEntry;

public final class ContactLookup {
	private ContactEntry entry;
	private boolean found;

	public ContactLookup(ContactEntry paramContactEntry, boolean paramBoolean) {
		this.entry = null;
		this.found = false;
		this.entry = paramContactEntry;
		this.found = paramBoolean;
	}

	public final ContactEntry getEntry() {
		return this.entry;
	}

	/**
	 * A null entry yields flags 0, so callers need no null check.
	 */
	public final int getFlags() {
		int i = 0;
		if (this.entry != null)
			i = this.entry.flags;
		return i;
	}

	public final boolean isFound() {
		return this.found;
	}
}
