/*
 * Pairs a resolved intent target with an integer priority; the constructor always replaces the
 * field's zero default.
 */
package com.lanrerex.app.vnotes;

import android.content.pm.ResolveInfo;

public final class ResolveEntry {
	ResolveEntry(ResolveInfo resolveInfo, int priority) {
		this.resolveInfo = resolveInfo;
		this.priority = priority;
	}

	public ResolveInfo resolveInfo;
	public int priority = 0;
}
