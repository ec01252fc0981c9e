/*
 * Cache slot pairing its owning cache with a soft reference to a vnote, null until set.
 */
package com.lanrerex.app.vnotes;

import java.lang.ref.SoftReference;

final class VnoteCacheEntry {
		// the vnote
		SoftReference ref;

		final VnoteCache cache;
		
		VnoteCacheEntry(VnoteCache cache) {
			this.cache = cache;
			ref = null;
		}
	}
