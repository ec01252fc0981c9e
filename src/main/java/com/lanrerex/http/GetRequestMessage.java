/*
 * Debug record for a queued GET that holds the URL and logs it at level 50 through a format
 * string, showing null as "null".
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class GetRequestMessage extends MetricRecord
{

	public GetRequestMessage( String s )
	{
		code = 810697025;
		url = s;
	}

	@Override
	public final void execute()
	{
		String s = "CM+RS q get %s";
		DebugLog.logDebug( 50, s, url != null ? url : "null" );
	}

	public String url;
}
