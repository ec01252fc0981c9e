/*
 * Bundles one request's key, count and parameter map for a DbManager, starting with an empty key,
 * a zero count and an empty HashMap.
 */
package com.dallenia.titan;

import java.util.HashMap;
import java.util.Map;

final class PendingRequest
{
    final DbManager owner;
    public String key;
    public int count;
    public Map params;

    public PendingRequest(DbManager dbmanager)
    {
        owner = dbmanager;
        key = "";
        count = 0;
        params = new HashMap();
    }
}
