/*
 * Debug record for a request start that holds a method character and a URL; execute() logs them at
 * level 33, unlike the level 50 used by the other records.
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class StartMessage extends MetricRecord
{

    public StartMessage( char c, String s )
    {
        code = 810697525;
        method = c;
        url = s;
    }

    @Override
    public final void execute()
    {
        String s = "CM+RST start %c %s";
        DebugLog.logDebug( 33, s, Character.valueOf( method ), url != null ? url : "null" );
    }

    public char method;
    public String url;
}
