package com.lanrerex.integration.data;

import com.lanrerex.integration.database.Database;

/**
 * The database that the notes are read from and written to: Database.
 */
public interface ResolverHandle
{
	/** Sets the application context that databases open in. */
	static void init() {
		Database.initContext();
	}
}
