package com.lanrerex.integration.data;

import com.lanrerex.integration.database.Database;

/**
 * An open database: Database.
 */
public interface DbHandle
{
	/** Sets the application context that databases open in. */
	static void init() {
		Database.initContext();
	}
}
