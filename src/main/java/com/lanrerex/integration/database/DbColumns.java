/*
 * Marker interface that inherits BaseColumns' _ID and _COUNT column-name constants.
 */
package com.lanrerex.integration.database;

import android.provider.BaseColumns;

public interface DbColumns extends BaseColumns {
}
