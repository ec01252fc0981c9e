/*
 * Debug record for a queued POST: it stores the URL and body length and leaves type null, and
 * execute() logs all three at level 50 with a null type printed as "null".
 */
package com.lanrerex.http;

import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;

public final class PostRequestMessage extends MetricRecord
{

	public PostRequestMessage( String s, int i )
	{
		code = 810697026;
		url = s;
		length = i;
		type = null;
	}

	@Override
	public final void execute()
	{
		String s = "CM+RS q postReq %s %d %s";
		DebugLog.logDebug( 50, s, url, length, type == null ? "null" : type );
	}

	public String type;
	public String url;
	public int length;
}
